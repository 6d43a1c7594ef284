package com.fenvato.constant;

/**
 * The result constants are plain ints; err_desc and err_code are mutable statics that every caller
 * shares.
 */
public class Constants {

	//http使用的返回类型的常量
	public static String err_desc = "";//错误描述信息
	public static int err_code = 0;//错误代码

	public static final int SUCCESS = 0; 		//请求成功
	public static final int ERR_JSON = 1; 		//JSON解析错误
	public static final int ERR_JSONMSG = 2; 	//JSONMsg返回错误
	public static final int ERR_WEB = 3;		//网络请求错误
	public static final int MSG_SENDCODE = 4; 	//发送短信错误
    public static final int ERR_MSG = 5;        //返回错误消息
}
