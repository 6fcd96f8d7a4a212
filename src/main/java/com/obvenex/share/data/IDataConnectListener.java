package com.obvenex.share.data;

/**
 * @describe 连接事件监听接口服务器连接、处理数据、网络异常
 */
public interface IDataConnectListener {
	/**
	 * 连接事件
	 * 
	 * @param type
	 *            连接类型
	 * @param args
	 *            参数
	 */
	public Object doDataConnection(int type, Object... args) throws Exception;

	/**
	 * 数据处理事件
	 * 
	 * @param type
	 *            连接类型
	 * @param args
	 *            参数
	 */
	public void doProcessData(int type, Object... args);

	/**
	 * 网络连接异常处理事件
	 * 
	 * @param type
	 *            连接类型
	 * @param errorMessage
	 *            网络连接异常消息
	 */
	public void doProcessError(int type, String errorMessage);

	/**
	 * 后续处理事件
	 * 
	 * @param type
	 *            连接类型
	 * @param args
	 *            参数
	 */
	public void afterProcess(int type, Object... args);
}
