/*
 * Pairs a ResolveInfo with a mutable weight and orders the pairs by that weight, highest first.
 * Equality, hash code and ordering all use the weight alone.
 */
package com.CYNEREN.SABAH;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public       float       weight;
final ItemModel owner;
public WeightedResolveInfo(ItemModel owner, ResolveInfo info) {this.owner = owner; this.resolveInfo = info;}
public final boolean equals(Object object) {
        if (this==object) {
                return true;
            }
        if (object==null) {
                return false;
            }
        if (getClass( )!=object.getClass( )) {
                return false;
            }
        WeightedResolveInfo other = (WeightedResolveInfo)object;
        // Weights are compared by their raw bits, so two instances with the same weight are equal
        // whatever their ResolveInfo.
        if (Float.floatToIntBits(weight)!=Float.floatToIntBits(other.weight)) {
                return false;
            }
        return true;
    }
public final int hashCode() {
        int i = 1;
        i =      31*i+Float.floatToIntBits(weight);
        return i;
    }
public final int compareTo(Object another) {
        WeightedResolveInfo ri = (WeightedResolveInfo)another;
        // Taking the other's bits minus this one's puts higher weights first: with 0.25 against
        // 0.5 the result is 0x3F000000 − 0x3E800000, a positive number, so 0.25 sorts after 0.5.
        return Float.floatToIntBits(ri.weight)-Float.floatToIntBits(weight);
    }
public final String toString() {
        StringBuilder builder = new StringBuilder( );
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString( ));
        // BigDecimal prints the float's exact binary value, so 0.1 appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString( );
    }
}
