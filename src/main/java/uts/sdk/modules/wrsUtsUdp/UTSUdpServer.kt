/*
 * Runs a UDP listener on one port and hands each received datagram to the registered callback as
 * an onReceiveData object holding the bytes and the sender's host and port. start calls stop
 * first, binds the socket, reports flag and msg to its own callback, and runs the receive loop on
 * the io dispatcher. The loop holds the socket's monitor until a receive error ends it, such as
 * the one that closing the socket causes. stop closes the socket and then takes the same monitor,
 * so it returns only after the loop has finished.
 */
package uts.sdk.modules.wrsUtsUdp

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.toString_number_nullable

import java.net.DatagramPacket
import java.net.DatagramSocket

open class UTSUdpServer {
	var serverSocket:DatagramSocket? = null
	var callback:((UTSJSONObject)-> Unit)? = null
	fun onCallback(handle:((UTSJSONObject)->Unit)?){
		this.callback = handle
	}
  fun start(params:UTSJSONObject,callback: (UTSJSONObject) -> Unit){
		this.stop()
		val tempPort = params.get("port")
		var msg:String? = null
		var flag = false
		if(tempPort != null){
			val port = tempPort.toString_number_nullable(10).toInt()
			try{
				//创建UDP服务端
				val server = DatagramSocket(port);
				this.serverSocket = server;
				// flag reports only that binding succeeded, since the loop starts later on another
				// thread.
				flag = true
				val dispatcher = UTSAndroid.getDispatcher("io")
				dispatcher.async({ _ ->
					//包长度
					var tempCacheSize = params.get("cacheSize")
					var cacheSize = 1024
					if(tempCacheSize != null){
						cacheSize = tempCacheSize.toString_number_nullable(10).toInt()
					}
					// receive truncates datagrams to cacheSize, so a 1500-byte datagram with the
					// default 1024 yields 1024 entries.
					val receiveData = ByteArray(cacheSize)
					
					var isServing = true
					// stop() waits on this lock until the loop has ended.
					synchronized(server){
					while (isServing) {
						try {
							//包
							val packet = DatagramPacket(receiveData, cacheSize)
							//接收包
							server.receive(packet)
							//收到的真实数据
							val data = packet.data
							//真实长度
							val length = packet.length
							//数据的字节流 转换为uts的字节流
							  val byteArray:UTSArray<Number> = UTSArray<Number>()
							for(index in 0 until length){
								 // Bytes stay signed, so 0xFF arrives as -1.
								 byteArray.push(UTSNumber.from(data[index]))
							}
							val onDataObj = UTSJSONObject()
							onDataObj.set("data",byteArray)
							//数据来源地址
							packet.address?.let { address ->
								onDataObj.set("host",address.hostAddress)
							}
							onDataObj.set("port",packet.port)
							onDataObj.set("opt","onReceiveData")
							this.callback?.invoke(onDataObj)
						} catch (e: Throwable) {
							isServing = false
						}
					}
					}
				}, null)
			}catch(e: Throwable){
				msg = e.message
			}
		}else{
			msg = "port is null"
		}
		val result = UTSJSONObject()
		result.set("flag",flag)
		result.set("msg",msg)
		callback.invoke(result)
		
  }
	fun stop(){
		if(this.serverSocket != null){
			this.serverSocket!!.close()
			// The port is freed only once the receiving loop has left receive(), so wait for it.
			synchronized(this.serverSocket!!){}
			this.serverSocket = null
		}
	}
}
