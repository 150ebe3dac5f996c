// Stand-in for the maker's toolkit, which no registry serves: a class name, read by Gson from the
// JSON field "type", that is instantiated through its no-argument constructor.
package com.anchorfree.toolkit.clz;

public class ClassSpec<T> {
    private final String type;

    public ClassSpec(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T create() {
        try {
            return (T) Class.forName(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type, e);
        }
    }
}
