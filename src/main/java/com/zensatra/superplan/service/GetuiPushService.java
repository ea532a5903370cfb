package com.zensatra.superplan.service;

import com.igexin.sdk.PushService;

/**
 * Subclass of the push SDK's PushService with no overrides; all behaviour is inherited.
 */
public class GetuiPushService extends PushService {
}
