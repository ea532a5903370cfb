/*
 * Callback that receives the Person whose state should be changed.
 */
package com.zensatra.superplan.listener;

import com.zensatra.superplan.db.model.Person;

/**
 * 更改用户状态的接口
 */
public interface PersonStateInterface {
    void updatePersonState(Person person);
}
