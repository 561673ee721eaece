import os
D="/work/wt/layouts-c/src/main/res/layout/"
NS='xmlns:android="http://schemas.android.com/apk/res/android"'
def img(id, click=None, src=None, extra=""):
    s='<ImageView android:id="@+id/%s" android:layout_width="48dp" android:layout_height="48dp"' % id
    if src: s+=' android:src="@drawable/%s"' % src
    if click: s+=' android:onClick="%s"' % click
    return s+extra+' />'
def btn(text, click, id=None, extra=""):
    s='<Button'
    if id: s+=' android:id="@+id/%s"' % id
    return s+' android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="@string/%s" android:onClick="%s"%s />' % (text, click, extra)
def tv(id, extra=""):
    return '<TextView android:id="@+id/%s" android:layout_width="wrap_content" android:layout_height="wrap_content"%s />' % (id, extra)
def row(*items, id=None, extra=""):
    s='<LinearLayout'
    if id: s+=' android:id="@+id/%s"' % id
    return s+' android:layout_width="wrap_content" android:layout_height="wrap_content" android:orientation="horizontal"%s>\n%s\n</LinearLayout>' % (extra, "\n".join(items))
def col(*items, id=None, extra=""):
    s='<LinearLayout'
    if id: s+=' android:id="@+id/%s"' % id
    return s+' android:layout_width="wrap_content" android:layout_height="wrap_content" android:orientation="vertical"%s>\n%s\n</LinearLayout>' % (extra, "\n".join(items))
SECURITY=row(img("imgSecurity"), tv("txtZrtpKey"), id="securityIndicatioLayout", extra=' android:onClick="securityLayoutClick"')
CONTROLS=row(img("imgMute","onMicClick"), img("imgRepro","onReproClick","speaker_view"), img("imgVideo","onVideoClick","camera"), img("imgPause","onPauseCallClick","pause_view"))
HANGUP=img("imgHangUp","hangUp","hang_up")
def incoming(extra=""):
    return ('<RelativeLayout android:id="@+id/incomingCallLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:visibility="invisible"%s>\n' % extra +
        img("decideCall", src="phone_red", extra=' android:layout_alignParentStart="true"') + "\n" +
        '<cz.branelix.android.phonelix.custom_view.CallAccept android:id="@+id/touchAccept" android:layout_width="match_parent" android:layout_height="48dp" />\n' +
        img("acceptCall", src="phone_green", extra=' android:layout_alignParentEnd="true"') + "\n</RelativeLayout>")
POPUPS=(col('<SeekBar android:id="@+id/seekBarMicGain" android:layout_width="200dp" android:layout_height="wrap_content" />', id="micGainLayout", extra=' android:visibility="gone"') + "\n" +
        row(img("imgSpeakerOff"), img("imgSpearkerOn", src="speaker_view"), img("imgBlueToothSpeaker", src="bluetooth_view"), id="audioProfilesLayout", extra=' android:visibility="gone"'))
def write(name, body):
    f=D+name+".xml"; open(f,"w").write('<?xml version="1.0" encoding="utf-8"?>\n'+body.replace("<RelativeLayout", "<RelativeLayout "+NS, 1)+"\n"); os.system("xmllint --format %s -o %s" % (f,f))

# fragment_call
write("fragment_call", '''<RelativeLayout android:layout_width="match_parent" android:layout_height="match_parent">
<RelativeLayout android:id="@+id/callLayout" android:layout_width="match_parent" android:layout_height="match_parent">
''' + col(row(img("imgCallSignal"), tv("txtInfo")), tv("txtTitle"), tv("txtLocalNumber"), SECURITY, img("imgAvatar", src=None, extra=' android:src="@mipmap/avatar"'),
   '<RelativeLayout android:id="@+id/emergencyLayout" android:layout_width="wrap_content" android:layout_height="wrap_content" android:visibility="gone">\n'
   + tv("txtEmergncyPosition") + "\n" + '<Button android:id="@+id/positionEmergencyPermisionBtn" android:layout_width="wrap_content" android:layout_height="wrap_content" android:layout_below="@id/txtEmergncyPosition" android:text="@string/allow" />\n</RelativeLayout>') + '''
<RelativeLayout android:id="@+id/callingItemLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:layout_alignParentBottom="true">
''' + col(CONTROLS, row(btn("add_contact","onAddContactClick"), btn("contact_book","onContacBookClick"), btn("keypad","showKeyboard"), HANGUP), id="mainOptions") + "\n" +
   row('<ProgressBar android:layout_width="wrap_content" android:layout_height="wrap_content" />', '<TextView android:layout_width="wrap_content" android:layout_height="wrap_content" android:text="@string/waiting_please" />', id="waitForVideoRequestResultLayout", extra=' android:visibility="gone"') + '''
</RelativeLayout>
''' + incoming(' android:layout_alignParentBottom="true"') + '''
</RelativeLayout>
''' + POPUPS + "\n</RelativeLayout>")

# fragment_calls
write("fragment_calls", '''<RelativeLayout android:id="@+id/moreCallsLayout" android:layout_width="match_parent" android:layout_height="match_parent">
''' + col(row(img("imgCallSignal"), tv("txtInfo")), SECURITY) + '''
<android.support.v7.widget.RecyclerView android:id="@+id/callsRecyclerView" android:layout_width="match_parent" android:layout_height="match_parent" android:layout_above="@+id/callingItemLayout" android:layout_marginTop="72dp" />
<RelativeLayout android:id="@+id/callingItemLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:layout_alignParentBottom="true">
''' + col(CONTROLS, row(btn("contact_book","onContacBookClick"), btn("keypad","showKeyboard"), HANGUP)) + '''
</RelativeLayout>
''' + incoming(' android:layout_alignParentBottom="true"') + "\n" + POPUPS + "\n</RelativeLayout>")

# fragment_call_conference
write("fragment_call_conference", '''<RelativeLayout android:layout_width="match_parent" android:layout_height="match_parent">
''' + col(row(img("imgCallSignal"), tv("txtInfo")), SECURITY) + '''
<android.support.v7.widget.RecyclerView android:id="@+id/conferenceRecyclerView" android:layout_width="match_parent" android:layout_height="match_parent" android:layout_above="@+id/callingItemLayout" android:layout_marginTop="72dp" />
<RelativeLayout android:id="@+id/callingItemLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:layout_alignParentBottom="true">
''' + row(CONTROLS, HANGUP) + '''
</RelativeLayout>
''' + incoming(' android:layout_alignParentBottom="true"') + "\n" + POPUPS + "\n</RelativeLayout>")

# fragment_call_video
write("fragment_call_video", '''<RelativeLayout android:layout_width="match_parent" android:layout_height="match_parent">
<RelativeLayout android:id="@+id/videoCallLayout" android:layout_width="match_parent" android:layout_height="match_parent" android:onClick="showUi">
<SurfaceView android:id="@+id/surfaceViewStream" android:layout_width="match_parent" android:layout_height="match_parent" />
<SurfaceView android:id="@+id/surfaceViewStreamNoOpenGl" android:layout_width="match_parent" android:layout_height="match_parent" />
<FrameLayout android:id="@+id/overVideoSurfaceLayout" android:layout_width="match_parent" android:layout_height="match_parent" android:onClick="showUi" />
''' + row(img("imgAvatarVideo", src=None, extra=' android:src="@mipmap/avatar"'), col(tv("txtNameVideo"), row(img("imgCallSignal"), SECURITY)), id="topLayoutVideo", extra=' android:layout_alignParentTop="true"').replace('<LinearLayout android:id="@+id/topLayoutVideo" android:layout_width="wrap_content"', '<LinearLayout android:id="@+id/topLayoutVideo" android:layout_width="match_parent"') + '''
<SurfaceView android:id="@+id/surfaceViewCamera" android:layout_width="@dimen/video_preview_size" android:layout_height="@dimen/video_preview_size" android:layout_below="@id/topLayoutVideo" android:layout_alignParentEnd="true" />
''' + row(tv("callsCount"), id="moreCallsLayout", extra=' android:layout_below="@id/surfaceViewCamera" android:onClick="moreCallsShow" android:visibility="gone"') + "\n" +
  row(tv("txtInfo"), id="txtInfoParent", extra=' android:layout_above="@+id/videoOptionsLayout"') + "\n" +
  row(img("imgRotateCamera","onChangeCamereClick","camera"), img("imgHidePreview","onHidePreviewClick","minus_view"), btn("setting","onSettingClick"), id="videoOptionsLayout", extra=' android:layout_above="@+id/callingItemLayout"') + '''
<RelativeLayout android:id="@+id/callingItemLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:layout_alignParentBottom="true">
''' + row(CONTROLS, HANGUP, id="bottomBar", extra="") .replace('android:layout_width="wrap_content" android:layout_height="wrap_content" android:orientation="horizontal">\n<LinearLayout', 'android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="horizontal">\n<LinearLayout',1) + '''
</RelativeLayout>
''' + incoming(' android:layout_alignParentBottom="true"') + '''
</RelativeLayout>
''' + POPUPS + "\n</RelativeLayout>")

# activity_call
keys = [("1","1"),("2","2"),("3","3"),("4","4"),("5","5"),("6","6"),("7","7"),("8","8"),("9","9"),("*","star"),("0","0"),("#","hash")]
def key(t, n):
    return '<Button android:layout_width="0dp" android:layout_height="wrap_content" android:layout_weight="1" android:tag="%s" android:text="@string/key_%s" android:onClick="onKeyBoardClick" />' % (t, n)
rows = "\n".join('<LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="horizontal">\n%s\n</LinearLayout>' % "\n".join(key(*k) for k in keys[i:i+3]) for i in range(0,12,3))
write("activity_call", '''<RelativeLayout android:id="@+id/main_content" android:layout_width="match_parent" android:layout_height="match_parent">
<FrameLayout android:id="@+id/callFragmnetLayout" android:layout_width="match_parent" android:layout_height="match_parent">
<fragment android:id="@+id/callFragmnet" android:name="cz.branelix.android.phonelix.call.fragments.call.CallFragment" android:layout_width="match_parent" android:layout_height="match_parent" />
</FrameLayout>
<FrameLayout android:id="@+id/videoFragmentLayout" android:layout_width="match_parent" android:layout_height="match_parent" android:visibility="invisible">
<fragment android:id="@+id/videoFragment" android:name="cz.branelix.android.phonelix.call.fragments.video.VideoCallFragment" android:layout_width="match_parent" android:layout_height="match_parent" />
</FrameLayout>
<FrameLayout android:id="@+id/moreCallsFragmnetLayout" android:layout_width="match_parent" android:layout_height="match_parent" android:visibility="invisible">
<fragment android:id="@+id/moreCallsFragmnet" android:name="cz.branelix.android.phonelix.call.fragments.calls.MoreCallsFragment" android:layout_width="match_parent" android:layout_height="match_parent" />
</FrameLayout>
<RelativeLayout android:id="@+id/keyboardLayout" android:layout_width="match_parent" android:layout_height="wrap_content" android:layout_alignParentBottom="true">
<LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">
<TextView android:id="@+id/txtKeyboardPressHistory" android:layout_width="match_parent" android:layout_height="wrap_content" />
''' + rows + '''
<Button android:layout_width="match_parent" android:layout_height="wrap_content" android:text="@string/hide_keypad" android:onClick="hideKeyboard" />
</LinearLayout>
</RelativeLayout>
</RelativeLayout>''')
