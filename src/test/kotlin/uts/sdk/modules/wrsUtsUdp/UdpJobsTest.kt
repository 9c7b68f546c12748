/*
 * Exercises the UDP client and server wrappers over real loopback sockets. Each test registers a
 * Recorder as the module's callback, so events can come from any thread and are read back in order
 * through a blocking queue. Client tests call sendByJs and check both the returned object and the
 * matching callback event. Server tests start a listener, feed it datagrams from a throwaway
 * socket, then stop it.
 */
package uts.sdk.modules.wrsUtsUdp

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class UdpJobsTest {
	class Recorder : UTSCallback() {
		val got = LinkedBlockingQueue<UTSJSONObject>()
		override fun invoke(vararg args: Any?) {
			got.add(args[0] as UTSJSONObject)
		}
		/**
		 * With nothing queued after five seconds, poll returns null and the !! throws, so a
		 * missing callback fails the test instead of hanging it.
		 */
		fun next(): UTSJSONObject = got.poll(5, TimeUnit.SECONDS)!!
	}

	private val loopback = InetAddress.getByName("127.0.0.1")

	/**
	 * Binding port 0 yields an ephemeral port, which is released on close so the code under test
	 * can bind it.
	 */
	private fun freePort() = DatagramSocket(0, loopback).use { it.localPort }

	private fun obj(vararg pairs: Pair<String, Any?>) = UTSJSONObject().apply { pairs.forEach { set(it.first, it.second) } }

	private fun bytes(vararg values: Int) = UTSArray<Number>().apply { values.forEach { push(it) } }

	/**
	 * Converting each Number to Int lets assertEquals compare the data against plain Int lists.
	 */
	private fun numbers(data: Any?) = (data as List<*>).map { (it as Number).toInt() }

	/**
	 * Returns the sender's port so the host and port reported by the server can be checked.
	 */
	private fun send(to: Int, vararg values: Int) = DatagramSocket(0, loopback).use {
		it.send(DatagramPacket(ByteArray(values.size) { i -> values[i].toByte() }, values.size, loopback, to))
		it.localPort
	}

	@Test
	fun sendsDatagramFromLocalPortAndReportsSuccess() {
		DatagramSocket(0, loopback).use { receiver ->
			receiver.soTimeout = 5000
			val client = UTSUdpClientByJs()
			val cb = Recorder()
			client.onCallbackByJs(cb)
			val localPort = freePort()
			val result = client.sendByJs(obj("ip" to "127.0.0.1", "port" to receiver.localPort, "data" to bytes(1, 2, 200), "id" to 7, "localPort" to localPort))
			assertEquals(true, result["flag"])
			assertNull(result["msg"])
			assertEquals(obj("opt" to "sendSuc", "id" to 7), cb.next())
			val packet = DatagramPacket(ByteArray(16), 16)
			receiver.receive(packet)
			// 200 does not fit a signed byte, so it arrives as 200 - 256 = -56.
			assertEquals(listOf<Byte>(1, 2, -56), packet.data.take(packet.length))
			assertEquals(localPort, packet.port)
		}
	}

	@Test
	fun sendFailuresReportMessageAndSendFail() {
		val client = UTSUdpClientByJs()
		val cb = Recorder()
		client.onCallbackByJs(cb)
		val noData = client.sendByJs(obj("ip" to "127.0.0.1", "port" to 9, "id" to 1))
		assertEquals(obj("flag" to false, "msg" to "data is null"), noData)
		assertEquals(obj("opt" to "sendFail", "msg" to "data is null", "id" to 1), cb.next())

		// Keeping busy open makes the third case fail on bind. The cases are an unparseable host,
		// a missing port and an occupied local port.
		DatagramSocket(0, loopback).use { busy ->
			for (params in listOf(
				obj("ip" to "[bad", "port" to 9),
				obj("ip" to "127.0.0.1"),
				obj("ip" to "127.0.0.1", "port" to 9, "localPort" to busy.localPort))) {
				params.set("data", bytes(1))
				params.set("id", 2)
				val result = client.sendByJs(params)
				assertEquals(false, result["flag"])
				assertNotNull(result["msg"])
				assertEquals(obj("opt" to "sendFail", "msg" to result["msg"], "id" to 2), cb.next())
			}
		}

		// Once the callback is cleared, even a send with no ip or data queues nothing.
		client.onCallbackByJs(null)
		client.sendByJs(obj("id" to 3))
		assertTrue(cb.got.isEmpty())
	}

	@Test
	fun receivesDatagramsUntilStopped() {
		val server = UTSUdpServerByJs()
		val data = Recorder()
		val result = Recorder()
		server.onCallbackByJs(data)
		val port = freePort()
		server.startByJs(obj("port" to port), result)
		assertEquals(obj("flag" to true, "msg" to null), result.next())
		val from = send(port, 1, 2, 255)
		val got = data.next()
		assertEquals("onReceiveData", got["opt"])
		// A 255 sent as a byte comes back as -1, so the data is reported as signed bytes.
		assertEquals(listOf(1, 2, -1), numbers(got["data"]))
		assertEquals("127.0.0.1", got["host"])
		assertEquals(from, got["port"])

		server.stopByJs()
		// Binding the port again throws unless stopByJs released the socket.
		DatagramSocket(port).close()
	}

	@Test
	fun cutsToCacheSizeAndRestartsOnSamePort() {
		val server = UTSUdpServerByJs()
		val data = Recorder()
		server.onCallbackByJs(data)
		val port = freePort()
		server.startByJs(obj("port" to port, "cacheSize" to 2), Recorder())
		send(port, 1, 2, 3)
		assertEquals(listOf(1, 2), numbers(data.next()["data"]))
		val restart = Recorder()
		// A second start on the same port, with no stop in between, still reports success.
		server.startByJs(obj("port" to port), restart)
		assertEquals(true, restart.next()["flag"])
		send(port, *IntArray(1100) { 1 })
		// Without cacheSize, the 1100-byte datagram is expected to be cut to 1024 bytes.
		assertEquals(1024, numbers(data.next()["data"]).size)
		server.stopByJs()
	}

	@Test
	fun startFailuresReportMessage() {
		val server = UTSUdpServerByJs()
		val result = Recorder()
		server.startByJs(obj(), result)
		assertEquals(obj("flag" to false, "msg" to "port is null"), result.next())

		DatagramSocket(0).use { taken ->
			server.startByJs(obj("port" to taken.localPort), result)
			val busy = result.next()
			assertEquals(false, busy["flag"])
			assertNotNull(busy["msg"])
		}
	}
}
