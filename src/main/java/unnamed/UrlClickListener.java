package unnamed;

import android.view.View;

/**
 * Opens url in the browser when the view is clicked (the agreement texts of
 * BsvActivity.initAgreementLink).
 */
public final class UrlClickListener implements View.OnClickListener {
    public final int kind;
    public final String url;

    public UrlClickListener(int kind, String url) {
        this.kind = kind;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        BsvBase.openWebUrl(view.getContext(), url);
    }
}
