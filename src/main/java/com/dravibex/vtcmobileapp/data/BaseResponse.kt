package com.dravibex.vtcmobileapp.data

/**
 * Every endpoint wraps its payload as {"data": …}.
 */
data class BaseResponse<T>(val data: T)
