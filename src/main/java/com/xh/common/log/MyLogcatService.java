package com.xh.common.log;

import com.xh.xhcore.common.service.LogcatService;

/**
 * The app's logcat service, started by XHApplication.startLogcatService.
 */
public class MyLogcatService extends LogcatService {
}
