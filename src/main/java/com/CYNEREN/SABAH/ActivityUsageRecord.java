/*
 * Immutable value pairing an activity component with a time and a float weight, with equals and
 * hashCode over all three fields so records can act as keys or be deduplicated. The string
 * constructor parses a flattened component name and delegates to the main constructor.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsageRecord
{
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ActivityUsageRecord(ComponentName componentname, long l, float f)
    {
        component = componentname;
        time = l;
        weight = f;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string with no '/' separator, so such
     * input gives a record whose component is null rather than an exception.
     */
    public ActivityUsageRecord(String s, long l, float f)
    {
        this(ComponentName.unflattenFromString(s), l, f);
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if(this != obj)
        {
            if(obj == null)
                flag = false;
            else
            if(getClass() != obj.getClass())
                flag = false;
            else
            {
                ActivityUsageRecord activityusagerecord = (ActivityUsageRecord)obj;
                if(component == null)
                {
                    if(activityusagerecord.component != null)
                        return false;
                } else
                if(!component.equals(activityusagerecord.component))
                    return false;
                // Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f
                // differ, which keeps equals consistent with hashCode.
                if(time != activityusagerecord.time)
                    flag = false;
                else
                if(Float.floatToIntBits(weight) != Float.floatToIntBits(activityusagerecord.weight))
                    flag = false;
            }
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        int i = 0;
        if(component != null)
            i = component.hashCode();
        // A null component counts as 0; for example null component, time 0 and weight 0.0f give
        // 31*(31*31+0)+0 = 29791.
        return (31 * (31 * (i + 31) + (int)(time ^ time >>> 32))) + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("; activity:").append(component);
        stringbuilder.append("; time:").append(time);
        // new BigDecimal(float) widens to double and prints its exact binary value, so a weight of
        // 0.1f appears as 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
