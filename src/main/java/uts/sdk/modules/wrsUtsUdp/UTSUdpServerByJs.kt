/*
 * Adapts UTSUdpServer for JavaScript callers: each UTSCallback is wrapped once into a function
 * cached on its fnJS, both for the data callback and for start's one-time result callback, and
 * stopByJs just calls stop.
 */
package uts.sdk.modules.wrsUtsUdp

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSUdpServerByJs:UTSUdpServer(){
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
	
	fun startByJs(params:UTSJSONObject,callback: UTSCallback) {
		if(callback.fnJS == null){
			callback.fnJS = fun(resp:UTSJSONObject){
				callback.invoke(resp)
			}
		}
		this.start(params,callback.fnJS as (UTSJSONObject)->Unit)
	}
	fun stopByJs(){
		this.stop()
	}
}
