/*
 * Shows the abstract of one programme item as HTML text next to an icon tinted with the
 * application's accent colour. The item comes from the "programmeItem" argument read in onCreate,
 * and onCreateView uses it after the base class has bound the views.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.utils.UiUtils;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;

public class ProgrammeItemAbstractFragment extends GeneralFragment {

    @BindView(R.id.icon)
    ImageView iconImageView;
    @BindView(R.id.abstract_textview)
    AppCompatTextView abstractTextView;

    ProgrammeItem programmeItem;

    @Override
    protected int layoutRes() {
        return R.layout.fragment_programmeitem_abstract;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold a Serializable ProgrammeItem under this key, or the view cannot
        // be filled.
        programmeItem = (ProgrammeItem) getArguments().getSerializable("programmeItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The tint is applied once, when the view is created.
        iconImageView.setColorFilter(BaseApplication.getApplication().getAccentColor());

        // The text is converted through UiUtils as HTML, not set as plain text.
        UiUtils.makeTextViewAsHtml(abstractTextView, programmeItem.abstractText);

        return view;
    }

}
