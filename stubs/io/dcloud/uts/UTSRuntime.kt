// Stand-in for the app host's UTS runtime (io.dcloud.uts), which no registry serves.
// It holds only the members that the module calls, so that the module builds and runs on a plain JVM.
package io.dcloud.uts

import kotlin.concurrent.thread

open class UTSJSONObject : LinkedHashMap<String, Any?>()

open class UTSArray<E> : ArrayList<E>() {
	val length: Number get() = size
	fun push(vararg items: E) {
		addAll(items)
	}
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

// A number prints as script code prints it: 9000.0 gives "9000". Anything else gives its own text.
fun Any?.toString_number_nullable(radix: Int = 10): String {
	if (this is Number) {
		val value = toDouble()
		if (value % 1.0 == 0.0) return value.toLong().toString(radix)
	}
	return toString()
}

object UTSNumber {
	fun from(value: Byte): Number = value
}

// The script layer hands these in; fnJS is where the module caches its wrapper.
abstract class UTSCallback {
	var fnJS: Any? = null
	abstract fun invoke(vararg args: Any?)
}

object UTSAndroid {
	fun getDispatcher(name: String): UTSTaskDispatcher = UTSTaskDispatcher()
}

class UTSTaskDispatcher {
	fun async(task: (Any?) -> Unit, param: Any?) {
		thread(isDaemon = true) { task(param) }
	}
}
