package pl.com.galmelix.util;

import java.util.Comparator;
import java.util.List;

/**
 * Class provides various actions on different collections.
 */
public class CollectionHelper {

	private CollectionHelper() {
		
	}
	
	/**
	 * Quicksort algorithm for {@link List}
	 * @param list list to sort
	 * @param comparator comparator which defines a sorting algorithm
	 */
	public static void sort(final List list, final Comparator comparator) {
		ParameterValidator.assertNotNull("list", list);
		ParameterValidator.assertNotNull("comparator", comparator);
		// Lists with 0 or 1 element are left as they are. The list must support set().
		if (list.size() > 1) {
			CollectionHelper.sort(list, 0, (list.size() - 1), comparator);
		}
	}
	
	/**
	 * Quicksort algorithm for {@link List}
	 * @param list list to sort
	 * @param start start of the list
	 * @param end end of the list
	 * @param comparator comparator which defines a sorting algorithm
	 */
	private static void sort(final List list, final int start, final int end, final Comparator comparator) {
	    int i = start;
	    int j = end;
	    // The pivot value is taken once from the middle, so swaps cannot change it during
	    // partitioning.
	    final Object x = list.get((start + end) / 2);
	    do {
	        while (comparator.compare(list.get(i), x) < 0) {
	        	i++;
	        }
	        while (comparator.compare(x, list.get(j)) < 0) {
	        	j--;
	        }
	        if (i <= j) {
	        	// Only pairs that are strictly out of order are swapped. Equal elements still move
	        	// both cursors.
	        	if (comparator.compare(list.get(i), list.get(j)) > 0) {
		            final Object tmp = list.get(i);
		            list.set(i, list.get(j));
		            list.set(j, tmp);
	        	}
	            i++;
	            j--;
	        }
	    } while (i <= j);
	    // After the loop, start..j holds elements not above the pivot and i..end holds elements
	    // not below it.
	    if (start < j) {
	    	sort(list, start, j, comparator);
	    }
	    if (i < end) {
	    	sort(list, i, end, comparator);
	    }
	}
}
