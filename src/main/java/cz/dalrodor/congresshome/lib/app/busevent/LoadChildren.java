package cz.dalrodor.congresshome.lib.app.busevent;

import java.util.List;

/** Bus event: the children of one type of a parent were stored by a synchronization. */
public class LoadChildren<P, C> {

    private final P parent;
    private final Class<?> childrenType;
    private final List<C> items;

    public LoadChildren(P parent, Class<?> childrenType, List<C> items) {
        this.parent = parent;
        this.childrenType = childrenType;
        this.items = items;
    }

    public P getParent() {
        return parent;
    }

    public Class<?> getChildrenType() {
        return childrenType;
    }

    public List<C> getItems() {
        return items;
    }
}
