package unnamed;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.core.BsvRecyclerView;
import com.galrarel.tide.TideActivityMap;

/**
 * The map's station search: the text typed is sent to the server as a name filter and the
 * stations found are listed (TaskCallback.onSearchResult); with no text the recent and pinned
 * stations are listed. A picked station is opened on the map.
 */
public final class SearchDialog extends BaseTideDialog {
    public BsvRecyclerView recyclerView;
    public TideStationRepository searchRepository;

    public SearchDialog() {
        super(R.layout.bsv_dialog_search);
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public String getLogTag() {
        return TraceLog.formatWithHash("BsvSearchDialog", this);
    }

    @Override
    public void initDialog() {
        super.initDialog();
        try {
            recyclerView = (BsvRecyclerView) findView(R.id.bsvRecyclerView);
            EditText searchText = (EditText) findView(R.id.searchText);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setSearchList(s.toString().trim());
                }
            });
            setSearchList(searchText.getText().toString().trim());
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(getContext(), "BsvSearchDialog", "create", e);
        }
    }

    /**
     * An empty filter lists the recent stations at once; otherwise the server is asked, and an
     * answer still awaited for an earlier filter is dropped.
     */
    public void setSearchList(String filter) {
        DelegatingHolder ref = new DelegatingHolder(7, filter, this, true);
        if (searchRepository != null && searchRepository.callback.xmlRequest != null) {
            searchRepository.callback.xmlRequest.cancel();
        }
        searchRepository = null;
        if (TextUtils.isEmpty(filter)) {
            new TaskCallback(7, TideStationRepository.getOfflineInstance(getContext()), ref).onSearchResult(null, true);
            return;
        }
        setViewVisibility(R.id.progressBar, View.VISIBLE);
        searchRepository = new TideStationRepository();
        searchRepository.callback = new NetRequest();
        TaskCallback callback = new TaskCallback(7, searchRepository, ref);
        if (!searchRepository.callback.requestXmlObject(searchRepository, getContext(),
                "galrarel://tide/tideservices.aspx?filter=" + Uri.encode(filter), callback, 0)) {
            callback.onSearchResult(getString(R.string.error), false);
        }
    }

    /**
     * Opens the station on the map, as a tap on its marker would.
     */
    public void selectStation(BsvGeoPoint station) {
        dismissDialog(false, false);
        if (getActivity() instanceof TideActivityMap) {
            ((TideActivityMap) getActivity()).setStationVisible(station);
        }
    }
}
