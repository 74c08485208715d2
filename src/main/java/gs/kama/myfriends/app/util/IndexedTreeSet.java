/*
 * Adds positional access to a TreeSet by walking it in sorted order; each lookup costs time linear
 * in the index.
 */
package gs.kama.myfriends.app.util;

import java.util.TreeSet;

public class IndexedTreeSet<E> extends TreeSet<E>
{
	public E get(int index)
	{
		E result = null;
		for (E e : this)
		{
			// Index 2 skips two elements and returns the third. An index past the end returns
			// null, and a negative index returns the first element.
			if (index-- > 0) continue;
			result = e;
			break;
		}
		return result;
	}
}
