/*
 * ArrayList whose add, addAll, remove, removeAll, set and clear pass straight to ArrayList, while
 * iterator, both listIterator forms and retainAll throw UnsupportedOperationException, so all
 * changes go through those methods. A for-each loop over a DBList calls iterator() and therefore
 * throws; index-based loops work. subList returns a detached copy rather than a view, so writes to
 * it never reach the list. clone gives another DBList sharing the same elements.
 */
package com.core.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *
 *	 与插入数据库联动数据结构
 *
 * @param <E>
 */
public class DBList<E> extends ArrayList<E> implements Cloneable {
    private static final long serialVersionUID = -6181742522195536664L;
    
    public DBList() {
        super();
    }

    /**
     * Copies c's elements in c's iteration order.
     */
    public DBList(Collection<E> c) {
        super(c);
    }

    public DBList(int initialCapacity) {
        super(initialCapacity);
    }

	@Override
	public boolean add(E e) {
		if (super.add(e)) {
			return true;
		}
		return false;
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		if (super.addAll(c)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		if (super.addAll(index, c)) {
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public E remove(int index) {
		return super.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		if (super.remove(o)) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		if(super.removeAll(c)){
            return true;
        }
        return false;
	}


	@Override
	public E set(int index, E element) {
		return super.set(index, element);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		// Copies elements fromIndex inclusive to toIndex exclusive; subList(2, 5) yields the three
		// elements at indexes 2, 3 and 4 in a plain ArrayList.
		List<E> sublist = new ArrayList<E>(toIndex  - fromIndex + 1);
		sublist.addAll(super.subList(fromIndex, toIndex));
		return sublist;
	}

    @Deprecated
	@Override
	public Iterator<E> iterator() {
		// This also makes for-each loops and any code that iterates the list throw.
		throw new UnsupportedOperationException("dont use iterator() with DBList, because use iterator change is not be control!");
	}
    
    @Deprecated
	@Override
	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException("dont use listIterator(int index) with DBList, because use listIterator change is not be control!");
	}

    @Deprecated
	@Override
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException("dont use listIterator() with DBList, because use listIterator change is not be control!");
	}
	
    @Deprecated
	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("dont use retainAll() with DBList, because retainAll is not be control!");
	}
	

	@Override
	public Object clone() {
		// ArrayList.clone is shallow and keeps the runtime class, so the copy is a DBList holding
		// the same element references.
		return super.clone();
	}
}
