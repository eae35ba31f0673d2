/*
 * Bottom sheet fragment that inflates its layout and fills the caption, image and description from
 * a ListItem passed in its arguments.
 */
package cz.dalrodor.congresshome.lib.app.ui.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.utils.UiUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.ListItem;

/** Bottom sheet with the caption, image and description of the "listItem" argument. */
public class BottomSheetListItemFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottomsheet_list_item, container, false);
        // The fragment must be created with arguments holding a serializable "listItem"; without
        // them getArguments returns null and this line throws.
        ListItem item = (ListItem) getArguments().getSerializable("listItem");

        ((TextView) view.findViewById(R.id.caption)).setText(item.caption);
        // The image string goes to UiUtils to be loaded as a URI, and the description below is
        // rendered as HTML rather than plain text.
        UiUtils.makeImageViewAsUri((ImageView) view.findViewById(R.id.image), item.image);
        UiUtils.makeTextViewAsHtml((TextView) view.findViewById(R.id.description), item.description);
        return view;
    }
}
