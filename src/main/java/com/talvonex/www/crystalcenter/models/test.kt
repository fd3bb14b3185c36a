/*
 * Wraps one read-only Int in a data class.
 */
package com.talvonex.www.crystalcenter.models

/**
 * Equality, hashing and copy compare t alone.
 */
data class test(val t:Int)
