/*
 * Help and information screen that shows the app version and four tappable rows. One opens the
 * in-app help page in WebTutorialActivity. The other three read a link from string resources
 * (trade conditions, their continuation, complaint rules) and pass it to showTradeTerms, which
 * opens it in an external app. All listeners are attached once, in setViews during onCreate.
 */
package cz.branelix.android.phonelix.activities.profile.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;

import kotlin.jvm.internal.Intrinsics;

public final class InformationActivity extends PhonelixActivty {
    @Override
    protected void onCreate(Bundle savedInstanceStane) {
        super.onCreate(savedInstanceStane);
        setContentView(R.layout.activity_app_information);
        setToolbar();
        setViews();
    }


    private final void setViews() {
        setCurrentVersion();
        RelativeLayout notificationBtn = (RelativeLayout) findViewById(R.id.notificationLayout);
        notificationBtn.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                Intent intent = new Intent((Context) InformationActivity.this, WebTutorialActivity.class);
                InformationActivity.this.startActivity(intent);
            }
        }));

        RelativeLayout tradersTemps = (RelativeLayout) findViewById(R.id.tradersTemps);
        tradersTemps.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                String url = InformationActivity.this.getString(R.string.trade_conditions_link);
                InformationActivity activity = InformationActivity.this;
                // Fails with an exception naming "url" if the resource lookup returned null,
                // before any intent is built.
                Intrinsics.checkNotNullExpressionValue(url, "url");
                activity.showTradeTerms(url);
            }
        }));
        // Same flow as the row above, using the continuation link.
        RelativeLayout tradersTempsContinue = (RelativeLayout) findViewById(R.id.tradersTempsContinue);
        tradersTempsContinue.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                String url = InformationActivity.this.getString(R.string.trade_conditions_link_continue);
                InformationActivity activity = InformationActivity.this;
                Intrinsics.checkNotNullExpressionValue(url, "url");
                activity.showTradeTerms(url);
            }
        }));
        RelativeLayout complaintRules = (RelativeLayout) findViewById(R.id.complaintRulesLayout);
        complaintRules.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                String url = InformationActivity.this.getString(R.string.complaints_rules_link);
                InformationActivity activity = InformationActivity.this;
                Intrinsics.checkNotNullExpressionValue(url, "url");
                activity.showTradeTerms(url);
            }
        }));

    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for it. The string is parsed as is, so it
     * must be a full URI with a scheme. If no installed app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    public final void showTradeTerms(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * The version text is a literal in the code, not read from the package, so changing what the
     * screen shows means changing this string.
     */
    private final void setCurrentVersion() {
        TextView txtVersionCode = (TextView) findViewById(R.id.txtVersionCode);
        String version = "1.70";
        txtVersionCode.setText((CharSequence) version);
    }
}
