/*
 * Adapts UTSUdpClient for JavaScript callers: a UTSCallback is wrapped once into a function cached
 * on its fnJS and registered, and sends pass straight through.
 */
package uts.sdk.modules.wrsUtsUdp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSUdpClientByJs:UTSUdpClient(){
	fun onCallbackByJs(handle:UTSCallback?){
		var function:((UTSJSONObject)->Unit)? = null
		if(handle != null){
			//包装后的函数缓存在回调上以便复用
			if(handle.fnJS == null){
				handle.fnJS = fun(resp:UTSJSONObject){
					handle.invoke(resp)
				}
			}
			function = handle.fnJS as (UTSJSONObject)->Unit
		}
		this.onCallback(function)
	}
	fun sendByJs(params:UTSJSONObject):UTSJSONObject{
		return this.send(params)
	}
}
