/*
 * Points the shared web tutorial screen at the codec help page by overriding the help URL hook
 * that the base activity reads.
 */
package cz.branelix.android.phonelix.activities.profile.setting.codec;

import cz.branelix.android.phonelix.activities.profile.help.WebTutorialActivity;

public class CodecWebTutorialActivity extends WebTutorialActivity {

    private final String codecUrldAdress = "https://help.example/doku.php?id=napoveda:spojeni:podporovane_kodeky#podporovane_kodeky";

    @Override
    protected String getHelpUrl() {
        return codecUrldAdress;
    }
}
