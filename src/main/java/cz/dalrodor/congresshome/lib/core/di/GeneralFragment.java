/*
 * Base fragment that inflates the layout named by layoutRes and binds the subclass's annotated
 * views with ButterKnife in onCreateView.
 */
package cz.dalrodor.congresshome.lib.core.di;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Fragment base: inflates {@link #layoutRes()} and binds its views. */
public abstract class GeneralFragment extends Fragment {

    private Unbinder unbinder;

    protected abstract int layoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding on view destruction clears the view references, since the fragment can outlive
        // its view; onCreateView must have run first.
        unbinder.unbind();
    }
}
