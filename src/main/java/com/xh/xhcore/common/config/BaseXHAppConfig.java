package com.xh.xhcore.common.config;

/**
 * The app's configuration handed to the core; the notebook returns none.
 */
public class BaseXHAppConfig {
}
