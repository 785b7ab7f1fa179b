@file:JvmName("AutoClearedValueKt")

package berlin.unitedwestream.app.util

import androidx.fragment.app.Fragment

/**
 * Declared inside a Fragment as "var x by autoCleared<T>()".
 */
fun <T : Any> Fragment.autoCleared() = AutoClearedValue<T>(this)
