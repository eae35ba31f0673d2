/*
 * Fills a person's about page: the name, an accent-tinted icon, an HTML description, the person's
 * institutes and their resources. Name and description are set synchronously. Institutes and
 * resources load on the io scheduler and are applied on the main thread, and each one switches the
 * visibility of its own section. The person comes from the fragment arguments, read in onCreate
 * before the view is built.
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
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.ui.view.resources.ResourcesListView;
import cz.dalrodor.congresshome.lib.app.utils.UiUtils;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.core.rx.DisposableObserverAdapter;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.Institute;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.resource.PersonResource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PersonAboutFragment extends GeneralFragment {

    /**
     * Set from the arguments in onCreate; onCreateView depends on it already being set.
     */
    Person person;

    @BindView(R2.id.icon)
    ImageView iconImageView;

    @BindView(R2.id.name)
    AppCompatTextView nameTextView;

    @BindView(R2.id.description_wrapper)
    View descriptionWrapperView;

    @BindView(R2.id.description)
    AppCompatTextView descriptionTextView;

    @BindView(R2.id.institutes_wrapper)
    View institutesWrapperView;

    @BindView(R2.id.institutes)
    AppCompatTextView institutesTextView;

    @BindView(R2.id.line_separator_resources)
    View lineSeparatorResources;

    @BindView(R2.id.resources_list)
    ResourcesListView resourcesListView;

    public PersonAboutFragment() {
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_person_about;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a Serializable Person under key "person" in the arguments bundle.
        this.person = (Person) getArguments().getSerializable("person");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        iconImageView.setColorFilter(BaseApplication.getApplication().getAccentColor());
        nameTextView.setText(person.getName());

        // The long description is used when it has text, otherwise the short one; the section is
        // hidden when neither has text.
        String description = TextUtils.hasText(person.descriptionLong) ? person.descriptionLong : person.descriptionShort;
        descriptionWrapperView.setVisibility(TextUtils.hasText(description) ? View.VISIBLE : View.GONE);
        UiUtils.makeTextViewAsHtml(descriptionTextView, description);

        // Because of observeOn, results arrive on the main thread, so views can be changed
        // directly.
        BaseApplication.componentApplication().repositoryInstitute().getByPerson(person.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<List<Institute>> () {
                    @Override
                    public void onSuccess(List<Institute> institutes) {
                        super.onSuccess(institutes);
                        // An empty list hides the section and skips building the text.
                        institutesWrapperView.setVisibility(!institutes.isEmpty() ? View.VISIBLE : View.GONE);

                        if(!institutes.isEmpty()) {
                            // Titles are joined with a line break between them but none after the
                            // last. The counter size holds how many titles have been appended, so
                            // for three institutes A, B and C the text is "A<br/>B<br/>C".
                            String text = "";
                            int size = 1;

                            for (Institute institute: institutes) {
                                text += institute.title;
                                if(size < institutes.size()) {
                                    text+= "<br/>";
                                }
                                size++;
                            }
                            // Rendered as HTML, so the separators become line breaks.
                            UiUtils.makeTextViewAsHtml(institutesTextView, text);
                            institutesTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the subscription is disposed, and the institutes section
                        // keeps its layout state.
                        dispose();
                    }
                });

        // The list view receives the person, the resource repository and this fragment, and
        // returns an observable of resource lists.
        resourcesListView.setObservableContent(person, BaseApplication.componentApplication().repositoryPersonResource(), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserverAdapter<List<PersonResource>>() {
                    @Override
                    public void onNext(List<PersonResource> personResources) {
                        super.onNext(personResources);
                        // Disposes after the first list, so only that list decides the separator;
                        // later emissions no longer reach this observer.
                        dispose();
                        lineSeparatorResources.setVisibility(personResources.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();

                        // Without a result, the separator is hidden.
                        lineSeparatorResources.setVisibility(View.GONE);
                    }
                });


        return view;
    }

}
