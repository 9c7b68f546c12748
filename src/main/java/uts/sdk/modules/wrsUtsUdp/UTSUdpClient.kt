/*
 * Sends one UDP datagram built from a numeric array and reports the outcome twice: as a callback
 * object with opt sendSuc or sendFail plus the caller's id, and as a returned flag and msg. Each
 * call opens its own DatagramSocket and closes it before returning, so no socket is kept between
 * sends.
 */
package uts.sdk.modules.wrsUtsUdp

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.toString_number_nullable

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

open class UTSUdpClient {
	var callback:((UTSJSONObject)->Unit)? = null
	fun onCallback(handle:((UTSJSONObject)->Unit)?){
		this.callback = handle
	}
	fun send(params:UTSJSONObject):UTSJSONObject{
		val data = params.get("data")
		var msg:String? = null
		var flag= false
		if(data != null){
			val dataArray = data as UTSArray<*>
			val size = dataArray.length.toInt()
			val bytes = ByteArray(size)
			var i = 0
			while(i < dataArray.length){
				// toByte keeps only the low eight bits, so an element of 200 is sent as the byte
				// -56.
				bytes[i] = (dataArray.get(i) as Number).toByte()
				i++
			}
			var client:DatagramSocket? = null
			try{
				val tempIp = params.get("ip")
				val tempPort = params.get("port")
				//目标地址
				val packet:DatagramPacket
				if(tempIp != null && tempPort != null){
					//字符串ip地址 转 地址类
					val address:InetAddress = InetAddress.getByName(tempIp.toString_number_nullable(10))
					//设置数据地址端口
					packet = DatagramPacket(bytes, size, address, tempPort.toString_number_nullable(10).toInt())
				}else{
					// Without both ip and port the packet has no destination, so send on the
					// unconnected socket throws and the call ends as sendFail.
					packet = DatagramPacket(bytes, size)
				}
				//创建UDP客户端，本客户端会给指定地址发送信息,如需要收到服务端返回信息,需要调用receive
				client = DatagramSocket()
				//设置客户端端口 不设置为自动获取闲置的端口
				val tempLocalPort = params.get("localPort")
				if(tempLocalPort != null){
					// The auto-bound socket is closed first so the new socket can bind the
					// requested local port.
					client.close()
					client = DatagramSocket(tempLocalPort.toString_number_nullable(10).toInt())
				} 
				client.send(packet);
				client.close()
				flag = true
				msg = null
			}catch(e:Throwable){
				// Any failure (bad host, bad port, bind or send error) is reported as sendFail
				// with this message, and the socket is closed.
				client?.close()
				msg = e.message
			}
		}else{
			msg = "data is null"
			flag = false
		}
		if(flag){
			val sucObj = UTSJSONObject()
			sucObj.set("opt","sendSuc")
			sucObj.set("id",params.get("id"))
			callback?.invoke(sucObj)
		}else{
			val failObj = UTSJSONObject()
			failObj.set("opt","sendFail")
			failObj.set("msg",msg)
			failObj.set("id",params.get("id"))
			callback?.invoke(failObj)
		}
		// The returned object has no id, and msg is null on success.
		val result = UTSJSONObject()
		result.set("flag",flag)
		result.set("msg",msg)
		return result
	}
}
