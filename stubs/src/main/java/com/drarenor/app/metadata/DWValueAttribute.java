// Stand-in for the host framework's metadata attribute: a named value.
package com.drarenor.app.metadata;

public class DWValueAttribute<T> {

    private final String name;
    private final T value;

    public DWValueAttribute(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
