// Plays the app's script layer: it calls the module's *ByJs classes as the app would, from the command line.
//   listen PORT [CACHESIZE]              prints each datagram received until Enter
//   send HOST PORT [BYTES] [LOCALPORT]   BYTES such as 1,2,200
package example

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.wrsUtsUdp.UTSUdpClientByJs
import uts.sdk.modules.wrsUtsUdp.UTSUdpServerByJs

class PrintCallback(private val label: String) : UTSCallback() {
	override fun invoke(vararg args: Any?) {
		println("$label: ${args.firstOrNull()}")
	}
}

fun main(args: Array<String>) {
	val params = UTSJSONObject()
	when (args.firstOrNull()) {
		"listen" -> {
			val server = UTSUdpServerByJs()
			server.onCallbackByJs(PrintCallback("received"))
			params.set("port", args[1].toInt())
			params.set("cacheSize", args.getOrNull(2)?.toInt())
			server.startByJs(params, PrintCallback("start"))
			println("press Enter to stop")
			readLine()
			server.stopByJs()
			println("stopped")
		}
		"send" -> {
			val client = UTSUdpClientByJs()
			client.onCallbackByJs(PrintCallback("callback"))
			params.set("ip", args[1])
			params.set("port", args[2].toInt())
			args.getOrNull(3)?.let { bytes ->
				val data = UTSArray<Number>()
				bytes.split(",").forEach { data.push(it.trim().toInt()) }
				params.set("data", data)
			}
			params.set("id", 1)
			params.set("localPort", args.getOrNull(4)?.toInt())
			println("result: ${client.sendByJs(params)}")
		}
		else -> println("usage: listen PORT [CACHESIZE] | send HOST PORT [BYTES] [LOCALPORT]")
	}
}
