package com.torvelio.kernel;

public class SafeArray<T> {
    private T[] _elements;

    /**
     * creates an array with the given initial capacity.
     *
     * @param initialCapacity initial intended size of the list.
     */
    public SafeArray(int initialCapacity) {
        // The unchecked cast holds because the backing array is never handed out.
        this._elements = (T[]) new Object[initialCapacity];
    }

    /**
     * default constructor.
     */
    public SafeArray() {
        this(10);
    }

    public T get(int index) {
        // An index past the capacity reads as null instead of throwing; a negative index still
        // throws.
        if (_elements.length <= index)
            return null;

        return this._elements[index];
    }

    /**
     * set an item at the given position, growing the array if needed.
     *
     * @param index   the position to set.
     * @param element the item to add.
     */
    public void add(int index, T element) {
        if (_elements.length <= index) {
            // Grows to at least double the size, or just enough for index. Example: length 10 and
            // index 25 give 26.
            T[] newElements = (T[]) new Object[Math.max(_elements.length * 2, index + 1)];
            System.arraycopy(_elements, 0, newElements, 0, _elements.length);
            _elements = newElements;
        }

        _elements[index] = element;
    }


}
