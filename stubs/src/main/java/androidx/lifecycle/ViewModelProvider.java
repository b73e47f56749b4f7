// Stand-in for androidx.lifecycle.ViewModelProvider: gives an owner's ViewModel of a class, made once.
package androidx.lifecycle;

public class ViewModelProvider {
    private final ViewModelStore store;

    public ViewModelProvider(ViewModelStoreOwner owner) { this.store = owner.getViewModelStore(); }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getName();
        ViewModel existing = store.get(key);
        if (modelClass.isInstance(existing)) return modelClass.cast(existing);
        try {
            // Unlike AndroidX, no factory is used: a no-argument constructor makes each model.
            T model = modelClass.getDeclaredConstructor().newInstance();
            store.put(key, model);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
