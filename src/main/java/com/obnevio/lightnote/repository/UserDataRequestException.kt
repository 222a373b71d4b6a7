package com.obnevio.lightnote.repository

/**
 *用户数据请求错误
 **/
class UserDataRequestException : Exception("用户数据请求错误！")
