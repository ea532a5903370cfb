// Stand-in for the Getui push SDK's command result (not served); the app reads nothing from it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
