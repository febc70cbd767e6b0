package com.xh.homepage.viewmodel

/**
 * UI 状态
 */
sealed class UiState {
    /** 加载中 */
    object Loading : UiState()
    
    /** 加载成功 */
    object Success : UiState()
    
    /** 加载失败 */
    data class Error(val message: String) : UiState()

    /** 网络错误 */
    object NetworkError : UiState()

    /** 操作失败 */
    data class ActionFailed(val message: String) : UiState()
}
