/*
 * Computes the last value an int or long progression reaches from start by step without passing
 * endInclusive, via floor-modulo arithmetic. For start 0, end 10, step 3: floorMod(10,3)=1,
 * floorMod(0,3)=0, so the result is 10-1=9. If start is already at or past the end, endInclusive
 * is returned unchanged.
 */
package app.rx.suppression

fun getProgressionLastInt(start: Int, endInclusive: Int, step: Int) : Int {
    if (step > 0) {
        return if (start < endInclusive) endInclusive - floorModInt(floorModInt(endInclusive, step) - floorModInt(start, step), step) else endInclusive
    }
    else if (step < 0) {
        return if (start > endInclusive) endInclusive + floorModInt(floorModInt(start, -step) - floorModInt(endInclusive, -step), -step) else endInclusive
    }
    else {
        // A zero step has no last element.
        throw IllegalArgumentException("Step is zero.")
    }
}

fun getProgressionLastLong(start: Long, endInclusive: Long, step: Long): Long {
    if (step > 0L) {
        return if (start < endInclusive) endInclusive - floorModLong(floorModLong(endInclusive, step) - floorModLong(start, step), step) else endInclusive
    }
    else if (step < 0L) {
        return if (start > endInclusive) endInclusive + floorModLong(floorModLong(start, -step) - floorModLong(endInclusive, -step), -step) else endInclusive
    }
    else {
        throw IllegalArgumentException("Step is zero.")
    }
}

/**
 * Unlike %, the result is never negative for a positive b: floorModInt(-1, 3) gives 2.
 */
private fun floorModInt(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod < 0) mod + b else mod
}

private fun floorModLong(a: Long, b: Long): Long {
    val mod = a % b
    return if (mod < 0L) mod + b else mod
}
