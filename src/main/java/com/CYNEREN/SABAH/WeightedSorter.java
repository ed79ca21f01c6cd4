/*
 * Scores each candidate by how recently its package appears in history, then sorts rawResults in
 * place. Weights are reset to 0 and indexed by package name in scores, which is cleared on every
 * call. History is walked from its last entry back; each matching record adds its own weight times
 * a factor that starts at 1.0 and shrinks by 0.95 after each match.
 */
package com.CYNEREN.SABAH;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedSorter implements ListsCallback
{

	@Override
	public final void onListsReady(List rawResults, List history)
	{
		Map map = scores;
		map.clear();
		int size = rawResults.size();
		for (int i = 0; i < size; i++)
		{
			WeightedResolveInfo info = (WeightedResolveInfo)rawResults.get(i);
			info.weight = 0.0F;
			// Two results with the same package share one key, so only the later one collects
			// history weight.
			map.put(info.resolveInfo.activityInfo.packageName, info);
		}

		// Newer history entries count more; each older one is damped further
		float weight = 1.0F;
		float multiplier = 0.95F;
		for (int i = history.size() - 1; i >= 0; i--)
		{
			ActivityUsageRecord r = (ActivityUsageRecord)history.get(i);
			WeightedResolveInfo w = (WeightedResolveInfo)map.get(r.component.getPackageName());
			if (w != null)
			{
				w.weight += weight * r.weight;
				// Unmatched records leave the factor as it is: matches of weight 1 at the last,
				// third-last and fifth-last entries add 1.0, 0.95 and 0.9025.
				weight *= multiplier;
			}
		}

		Collections.sort(rawResults);
	}

	private WeightedSorter(ItemModel itemmodel)
	{
		cacheOwner = itemmodel;
		scores = new HashMap();
	}

	WeightedSorter(ItemModel itemmodel, byte byte0)
	{
		this(itemmodel);
	}

	final ItemModel cacheOwner;
	private final Map scores;
}
