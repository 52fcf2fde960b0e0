/*
 * Shows one exhibitor's details in a WebView by filling placeholders in a bundled HTML template,
 * and lets the user toggle a bookmark that is saved locally and then handed to ConfitSyncService
 * with startService. onCreate reads the exhibitor and its search context from the launching
 * Intent, builds and loads the page, loads or creates the stored status row, and looks up the
 * neighbouring exhibitors under the same filter so the previous and next buttons can relaunch this
 * activity with identical extras. The service is bound in onStart and unbound in onStop; while
 * bound with the web flag set, its callback handler routes sync completion to onConfitSyncFinish.
 * The bookmark count is fetched in the background after the page finishes loading and passed to
 * the page's JavaScript.
 */
package jp.qualevel.procguide.jsap2014s;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSocialManager;
import jp.qualevel.procguide.confit.ConfitSyncCallbackHandler;
import jp.qualevel.procguide.confit.ConfitSyncService;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.ExhibitorStatusDao;
import jp.qualevel.procguide.dao.SectionDao;
import jp.qualevel.procguide.model.Exhibitor;
import jp.qualevel.procguide.model.ExhibitorStatus;
import jp.qualevel.procguide.model.SearchExhibitorCondition;
import jp.qualevel.procguide.model.Section;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.DeviceUtils;
import jp.qualevel.procguide.util.GlobalPreferences;
import jp.qualevel.procguide.util.Logger;
import jp.qualevel.procguide.util.StreamUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * 出展者詳細画面
 */
@SuppressLint("SetJavaScriptEnabled")
public final class ExhibitorActivity extends CommonMenuActivity implements
        ConfitSyncCallbackHandler.OnConfitSyncFinishListener
{
    /** 表示していたブース */
    private Exhibitor _exhibitor = null;
    /** タップされたエリア の 次の出展者情報 */
    private Exhibitor _nextExhibitor;
    /** タップされたエリア の 前の 出展者情報 */
    private Exhibitor _previousExhibitor;
    /** 表示していたブース の 出展者ステータス */
    private ExhibitorStatus _exhibitorStatus;
    /** パラメータ 検索ワード */
    private String _searchword = null;
    /** パラメータ 検索条件 */
    private SearchExhibitorCondition _searchCondition;
    /** 表示している展示会のコード */
    private String _exhibitionCode = null;
    /** パラメータ 検索画面からのブックマーク出展者画面へのフラグ */
    private boolean _onlyBookmark = false;
    /** パラメータ 絞り込まれた出展者エリア */
    private ArrayList<String> _exhibitorSectionCodes = new ArrayList<String>();
    /** ConfitSyncService service */
    private ConfitSyncService _service = null;
    /** ConfitSyncService bound */
    private boolean _bound;
    /** 出展者詳細表示用WebView */
    private WebView _webView;
    /** 次のブースへのボタン */
    private LinearLayout _nextBtn;
    /** 前のブースへのボタン */
    private LinearLayout _previousBtn;
    
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection _connection = new ServiceConnection()
    {
        // Only when the app_use_confitweb string resource is "1" is the binder cast and a callback
        // handler installed on the service; that handler is what later calls onConfitSyncFinish on
        // this activity.
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service)
        {
            if ("1".equals(getString(R.string.app_use_confitweb)))
            {
                // We've bound to ConfitSyncService, cast the IBinder and get
                // ConfitSyncService instance
                ConfitSyncService.ConfitSyncBinder binder = (ConfitSyncService.ConfitSyncBinder) service;
                _service = binder.getService();
                _service.setCallbackHandler(new ConfitSyncCallbackHandler(
                        ExhibitorActivity.this));
            }
            // Set whatever the flag, so onStop still unbinds when the web feature is off.
            _bound = true;
        }
    
        // Detaches the callback handler so the service stops calling back into this activity once
        // the connection is lost; it checks the same resource flag as onServiceConnected, which is
        // the only place _service is assigned.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            if ("1".equals(getString(R.string.app_use_confitweb)))
            {
                _service.setCallbackHandler(null);
            }
            _bound = false;
        }
    };
    
    /**
     * All setup except the screen-name suffix runs only when an Intent is present; the extra keys
     * read here are the same ones onPreviousBtnClick and onNextBtnClick write, so a relaunch keeps
     * the same browsing context.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and
        // setFeatureInt to follow it, or the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.exhibitor);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.exhibitor_window_title);
        
        final Intent incomingIntent = getIntent();
        if (incomingIntent != null)
        {
            // _exhibitor is dereferenced without a null check further down (buildExhibitorHTML,
            // getCode), so the launching Intent must carry a non-null "EXHIBITOR" extra.
            _exhibitor = (Exhibitor) incomingIntent
                    .getSerializableExtra("EXHIBITOR");
            _searchword = incomingIntent
                    .getStringExtra("strSEARCHWORD");
            _searchCondition = (SearchExhibitorCondition) incomingIntent
                    .getSerializableExtra("SEARCH_CONDITION");
            // Null when the extra is absent; the neighbour lookup below treats null the same as an
            // empty list.
            _exhibitorSectionCodes = incomingIntent
                    .getStringArrayListExtra("strEXHIBITOR_SECTIONS");
            _onlyBookmark = incomingIntent.getBooleanExtra(
                    "booleanBOOKMARK", false);
            
            _webView = (WebView) findViewById(R.id.exhibitor);
            // The page is built in full before loading; the asset base URL lets relative
            // references in the template resolve into assets/html_files.
            final String html = buildExhibitorHTML(_exhibitor);
            // ResourcesアクセスのパスとしてloadDataWithBaseURLを使う
            _webView.loadDataWithBaseURL("file:///android_asset/html_files/", html,
                    "text/html",
                    "utf-8", null);
            // JavaScript must be on for the page's bookmarkCount function, which
            // GetExhibitorCountTask calls through a javascript: URL.
            _webView.getSettings().setJavaScriptEnabled(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            _webView.getSettings().setSupportZoom(true);
            
            // Every link tap goes through this client, which also starts the count fetch when the
            // page finishes.
            _webView.setWebViewClient(new ExhibitorWebViewClient());
            
            // お気に入り関連
            final CheckBox bookmarkCheckbox = (CheckBox) findViewById(R.id.bookmark_checkbox);
            final CheckBox visitedCheckbox = (CheckBox) findViewById(R.id.visited_checkbox);
            final CheckBox scheduleCheckbox = (CheckBox) findViewById(R.id.schedule_checkbox);
            final ExhibitorStatusDao exhibitorStatusDao = new ExhibitorStatusDao(
                    this);
            // Looks up the stored status row by exhibitor code.
            _exhibitorStatus = exhibitorStatusDao.findByCode(_exhibitor
                    .getCode());
            // 初回の場合は空
            if (_exhibitorStatus == null)
            {
                // On a first visit a row holding only the exhibitor code is saved, and the
                // returned object replaces the local one so later saves update that same row.
                _exhibitorStatus = new ExhibitorStatus();
                _exhibitorStatus.setExhibitorCode(_exhibitor.getCode());
                _exhibitorStatus = exhibitorStatusDao.save(_exhibitorStatus);
            }
            // 来場
            if (_exhibitorStatus.getVisitedFlg().equals(ExhibitorStatus.TRUE)) {
                // Each box is checked only when its flag equals ExhibitorStatus.TRUE; any other
                // value leaves the box as the layout defines it. Only the bookmark box gets a
                // listener, so visited and schedule are shown here but not changed.
                visitedCheckbox.setChecked(true);
            }
            // ブックマーク
            if (_exhibitorStatus.getBookmarkFlg().equals(ExhibitorStatus.TRUE)) {
                bookmarkCheckbox.setChecked(true);
            }
            // 行動予定
            if (_exhibitorStatus.getScheduleFlg().equals(ExhibitorStatus.TRUE)) {
                scheduleCheckbox.setChecked(true);
            }
    
            // Attached only after the initial setChecked calls, so restoring the stored state does
            // not save, toast or start a sync.
            bookmarkCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                // When the web feature is on and the user is not logged in, the tick is reverted
                // and the login screen opens; otherwise the new state is saved and a sync is
                // started.
                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                        final boolean isChecked)
                {
                    // 未ログイン時
                    if (!isLogin() && "1".equals(getString(R.string.app_use_confitweb)))
                    {
                        // Unchecked without this listener, so the login screen opens once.
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(false);
                        buttonView.setOnCheckedChangeListener(this);
                        final Intent intent = new Intent(ExhibitorActivity.this,
                                LoginActivity.class);
                        intent.putExtra("strLOGIN_OPARATION", true);
                        startActivity(intent);
                    }
                    else
                    {
                        // Stored as the decimal string of milliseconds since the epoch, the same
                        // value for either direction of the change.
                        final String now = String.valueOf(new Date().getTime());
                        // 出展者ステータスを更新する
                        if (isChecked) {
                            _exhibitorStatus.setBookmarkFlg(ExhibitorStatus.TRUE);
                            _exhibitorStatus.setBookmarkLastSave(now);
                            // The send flag is reset on every change so the row is marked as not
                            // yet sent; the startService call below follows the save.
                            _exhibitorStatus.setBookmarkSendFlg(ExhibitorStatus.FALSE);
                            exhibitorStatusDao.save(_exhibitorStatus);
                            Toast.makeText(
                                    ExhibitorActivity.this,
                                    getString(R.string.msg_exhibit_bookmark_added),
                                    Toast.LENGTH_SHORT).show();
                            // Re-reads the row after saving so the field holds what the DAO stored
                            // rather than the edited object.
                            _exhibitorStatus = exhibitorStatusDao.findByCode(_exhibitor.getCode());
                        }
                        else {
                            _exhibitorStatus.setBookmarkFlg(ExhibitorStatus.FALSE);
                            _exhibitorStatus.setBookmarkLastSave(now);
                            _exhibitorStatus.setBookmarkSendFlg(ExhibitorStatus.FALSE);
                            exhibitorStatusDao.save(_exhibitorStatus);
                            Toast.makeText(
                                    ExhibitorActivity.this,
                                    getString(R.string.msg_exhibit_bookmark_deleted),
                                    Toast.LENGTH_SHORT).show();
                            _exhibitorStatus = exhibitorStatusDao.findByCode(_exhibitor.getCode());
                        }
                        // 同期する
                        startService(new Intent(ExhibitorActivity.this,
                                ConfitSyncService.class));
                    }
                }
            });
    
            // 次、前の出展者
            final ExhibitorDao edao = new ExhibitorDao(this);
            // Choice of neighbour query: with no search word and no section filter, bookmark-only
            // wins over a search condition, which wins over the plain list; any search word or
            // non-empty section list uses the filter queries. For example, word blank, sections
            // null and _onlyBookmark true uses the bookmark queries even if a condition was
            // passed.
            if (StringUtils.isBlank(_searchword)
                    && (_exhibitorSectionCodes == null || _exhibitorSectionCodes.size() == 0))
            {
                if (_onlyBookmark)
                {
                    _previousExhibitor = edao.findPreviousBookmarkExhibitor(_exhibitor, _exhibitionCode);
                    _nextExhibitor = edao.findNextBookmarkExhibitor(_exhibitor, _exhibitionCode);
                }
                else if (_searchCondition != null)
                {
                    _previousExhibitor = edao.findSearchPreviousExhibitor(_exhibitor, _searchCondition);
                    _nextExhibitor = edao.findSearchNextExhibitor(_exhibitor, _searchCondition);
                }
                else
                {
                    _previousExhibitor = edao.findPreviousExhibitor(_exhibitor, _exhibitionCode);
                    _nextExhibitor = edao.findNextExhibitor(_exhibitor, _exhibitionCode);
                }
            }
            else
            {
                _previousExhibitor = edao.findPreviousFilterExhibitor(_exhibitor, _searchword,
                        _exhibitionCode, _exhibitorSectionCodes);
                _nextExhibitor = edao.findNextFilterExhibitor(_exhibitor, _searchword,
                        _exhibitionCode, _exhibitorSectionCodes);
            }
            // 前へボタンの活性化制控
            _previousBtn = (LinearLayout) findViewById(R.id.previous_btn);
            // A missing neighbour disables its button and greys its label, so the matching click
            // handler cannot be reached through that button.
            if (_previousExhibitor == null) {
                _previousBtn.setEnabled(false);
                final TextView previousBtnText = (TextView) findViewById(R.id.previous_btn_text);
                previousBtnText.setTextColor(Color.GRAY);
            }
            // 次へボタンの活性化制控
            _nextBtn = (LinearLayout) findViewById(R.id.next_btn);
            if (_nextExhibitor == null){
                _nextBtn.setEnabled(false);
                final TextView nextBtnText = (TextView) findViewById(R.id.next_btn_text);
                nextBtnText.setTextColor(Color.GRAY);
            }
        }
        
        // 画面名に出展者コードを付加する
        if (_exhibitor != null)
        {
            // Appends the code to the screen name from CommonMenuActivity; guarded separately
            // because _exhibitor is only set when an Intent supplied it.
            setScreenName(getScreenName() + " " + _exhibitor.getCode());
        }
    }
    
    /**
     * bindService's result is stored so onStop unbinds only after a successful bind;
     * onServiceConnected later sets the flag again.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        final Intent intent = new Intent(this, ConfitSyncService.class);
        _bound = bindService(intent, _connection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Clearing the flag after unbinding keeps a second onStop from unbinding twice.
        if (_bound)
        {
            unbindService(_connection);
            _bound = false;
        }
    }
    
    /**
     * HTML作成
     */
    private String buildExhibitorHTML(final Exhibitor exhibitor)
    {
        // HTMLの読み込み
        final AssetManager assetManager = getResources().getAssets();
        // Reads the template asset into one string, then replaces each $_NAME_$ placeholder in
        // turn with labels from string resources and values from the exhibitor.
        InputStream is = null;
        BufferedReader reader = null;
        final StringBuilder sb = new StringBuilder();
        // Computed up front from url1 through getUrl, so it is already anchor HTML when
        // substituted below.
        final String url = getUrl(exhibitor.getUrl1());
        try
        {
            is = assetManager.open("html_files/exhibitor.html");
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine strips line terminators and lines are appended without them, so the
            // template is joined into a single line.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            // After a read failure the error is logged and whatever was read so far, possibly
            // nothing, is still processed and returned.
            Logger.error(e.getMessage());
        }
        finally
        {
            StreamUtils.close(reader);
            StreamUtils.close(is);
        }
        
        // Small, medium and large settings map to "initial-scale=1.0,", "1.5," and "2.0,"; no
        // stored value gives 1.0, while a stored value matching none of the three leaves scale
        // empty. For example, FONT_SIZE_MEDIUM yields "initial-scale=1.5,".
        String scale = "";
        // 文字サイズ取得
        final String fontSize = GlobalPreferences
                .getInstance(getApplicationContext())
                .getAttribute(AppSetting.PREF_FONT_SIZE, null);
        if (fontSize != null)
        {
            if (fontSize.compareTo(AppSetting.FONT_SIZE_SMALL) == 0)
            {
                scale = "initial-scale=1.0,";
            }
            else if (fontSize.compareTo(AppSetting.FONT_SIZE_MEDIUM) == 0)
            {
                scale = "initial-scale=1.5,";
            }
            else if (fontSize.compareTo(AppSetting.FONT_SIZE_LARGE) == 0)
            {
                scale = "initial-scale=2.0,";
            }
        }
        else
        {
            scale = "initial-scale=1.0,";
        }
        
        // ブースのHTMLを変更する
        String html = sb.toString();
        
        // Placeholders are regex patterns, hence the escaped dollar signs; exhibitor values below
        // go through Matcher.quoteReplacement so a $ or backslash in the data is inserted
        // literally instead of being read as a group reference.
        html = html.replaceAll("\\$_INITIAL_SCALE_\\$", scale);
        // ブース
        html = html.replaceAll("\\$_EXHIBITOR_BOOTH_\\$",
                Matcher.quoteReplacement(exhibitor.getBoothNumber()));
        // ブース 企業名
        html = html.replaceAll("\\$_EXHIBITOR_\\$",
                Matcher.quoteReplacement(exhibitor.getName()));
        
        // Resource value "1" inserts a count plus a link on the custom bkuserlist scheme that
        // ExhibitorWebViewClient intercepts; "2" inserts the count only; anything else removes the
        // placeholder. The empty bk_count span is what the page's bookmarkCount script fills
        // later.
        if ("1".equals(getString(R.string.app_use_exhibookmarklist)))
        {
            // ブース ブックマークしたユーザ一覧リンク
            final StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("<div id='bkmus'><p>");
            strBuilder.append(getString(R.string.label_exhibitorbk_user));
            strBuilder.append("<span class='uscnt' id='bk_count'></span></p>");
            strBuilder.append("<a href='bkuserlist://bookmark.userlist' class='arrow'></a>");
            strBuilder.append("</div>");
            html = html.replaceAll("\\$_EXHIBITOR_BOOKMARK_\\$",
                    strBuilder.toString());
        }
        else if ("2".equals(getString(R.string.app_use_exhibookmarklist)))
        {
            // ブース ブックマークしたユーザ数
            final StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("<div id='bkmus'><p>");
            strBuilder.append(getString(R.string.label_exhibitorbk_user));
            strBuilder.append("<span class='uscnt' id='bk_count'></span></p>");
            strBuilder.append("</div>");
            html = html.replaceAll("\\$_EXHIBITOR_BOOKMARK_\\$",
                    strBuilder.toString());
        }
        else
        {
            html = html.replaceAll("\\$_EXHIBITOR_BOOKMARK_\\$",
                    "");
        }

        // Fixed section labels come from string resources and are the same for every exhibitor.
        final String strContetsLabel = getString(R.string.exhibitor_detail_summary);
        html = html.replaceAll("\\$_EXHIBITOR_CONTENTS_LABEL_\\$",
                strContetsLabel);
        final String strUrlLabel = getString(R.string.exhibitor_detail_url1);
        html = html.replaceAll("\\$_EXHIBITOR_URL_LABEL_\\$",
                strUrlLabel);
        final String strUrlLabel2 = getString(R.string.exhibitor_detail_url2);
        html = html.replaceAll("\\$_EXHIBITOR_URL2_LABEL_\\$", strUrlLabel2);
        
        final String strAddressLabel = getString(R.string.exhibitor_detail_address);
        html = html.replaceAll("\\$_EXHIBITOR_ADDRESS_LABEL_\\$",
                strAddressLabel);
        final String strContactDepartmentLabel = getString(R.string.exhibitor_detail_department);
        html = html.replaceAll("\\$_CONTACT_DEPARTMENT_LABEL_\\$",
                strContactDepartmentLabel);
        
        final String strTelLabel = getString(R.string.exhibitor_detail_tel);
        html = html.replaceAll("\\$_EXHIBITOR_TEL_LABEL_\\$",
                strTelLabel);
        
        final String strFaxLabel = getString(R.string.exhibitor_detail_fax);
        html = html.replaceAll("\\$_EXHIBITOR_FAX_LABEL_\\$",
                strFaxLabel);
        
        final String strEmailLabel = getString(R.string.exhibitor_detail_email);
        html = html.replaceAll("\\$_EXHIBITOR_EMAIL_LABEL_\\$",
                strEmailLabel);
        
        final String strTwitterLabel = getString(R.string.exhibitor_detail_twitter);
        html = html.replaceAll("\\$_EXHIBITOR_TWITTER_LABEL_\\$",
                strTwitterLabel);
        
        final String strFacebookLabel = getString(R.string.exhibitor_detail_facebook);
        html = html.replaceAll("\\$_EXHIBITOR_FACEBOOK_LABEL_\\$",
                strFacebookLabel);
        
        // 出展者の連携先（パートナー）
        final StringBuilder coExhibitorBuilder = new StringBuilder();
        // The comma-separated partner codes are each looked up, and names of codes that exist are
        // joined with ", "; codes with no match are skipped. For example, "A01,B02" with both
        // found gives "NameA, NameB".
        final String coexhibitor = StringUtils.fillNull(exhibitor
                .getCoexhibitor());
        final String[] coexhibitors = coexhibitor
                .split(",");
        for (int i = 0; i < coexhibitors.length; i++)
        {
            final ExhibitorDao exhibitorDao = new ExhibitorDao(this);
            final Exhibitor tmpExhibitor = exhibitorDao
                    .findByCode(coexhibitors[i]);
            if (tmpExhibitor != null)
            {
                coExhibitorBuilder.append(tmpExhibitor.getName());
                if (coexhibitors.length > i + 1)
                {
                    coExhibitorBuilder
                            .append(", ");
                }
            }
        }
        html = html.replaceAll("\\$_EXHIBITOR_PARTNER_\\$",
                Matcher.quoteReplacement(coExhibitorBuilder.toString()));
        // The partner label placeholder is emptied when no partner name was found, so label and
        // value are present or absent together.
        if (StringUtils.isBlank(coExhibitorBuilder.toString())) {
            html = html.replaceAll("\\$_EXHIBITOR_PARTNER_LABEL_\\$","");
        } else {
            final String strCompanyPartner = getString(R.string.exhibitor_detail_partner);
            html = html.replaceAll("\\$_EXHIBITOR_PARTNER_LABEL_\\$", strCompanyPartner);
        }
        
        // Section
        final StringBuilder sectionBuilder = new StringBuilder();
        // Sections use the same split, look-up and join as partners, against SectionDao.
        final String section = StringUtils.fillNull(exhibitor
                .getSectionCode());
        final String[] sections = section
                .split(",");
        
        for (int i = 0; i < sections.length; i++)
        {
            final SectionDao sectionDao = new SectionDao(this);
            final Section section2 = sectionDao.findByCode(sections[i]);
            if (section2 != null)
            {
                sectionBuilder.append(section2.getName());
                if (sections.length > i + 1)
                {
                    sectionBuilder
                            .append(", ");
                }
            }
        }
        html = html.replaceAll("\\$_EXHIBITOR_SECTION_\\$",
                Matcher.quoteReplacement(sectionBuilder.toString()));
        
        // ゾーンがある場合のみラベルを表示する
        final String zone = StringUtils.fillNull(exhibitor.getZone());
        // The zone label is inserted only for a non-empty zone; the zone value itself is always
        // substituted, empty or not.
        if (!"".equals(zone))
        {
            final String strZoneLabel = getString(R.string.exhibitor_zone);
            html = html.replaceAll("\\$_EXHIBITOR_ZONE_LABEL_\\$", strZoneLabel);
        }
        else
        {
            html = html.replaceAll("\\$_EXHIBITOR_ZONE_LABEL_\\$", "");
        }
        html = html.replaceAll("\\$_EXHIBITOR_ZONE_\\$", Matcher.quoteReplacement(zone));
        
        // The category label follows the same rule as the partner label, keyed on whether any
        // section name was found.
        if (StringUtils.isBlank(sectionBuilder.toString())) {
            html = html.replaceAll("\\$_EXHIBITOR_SECTION_LABEL_\\$", "");
        } else {
            final String strSectionLabel = getString(R.string.exhibitor_detail_category);
            html = html.replaceAll("\\$_EXHIBITOR_SECTION_LABEL_\\$", strSectionLabel);
        }

        final String summary = StringUtils.fillNull(exhibitor.getSummary());
        html = html.replaceAll("\\$_EXHIBITOR_CONTENTS_\\$", Matcher.quoteReplacement(summary));
        
        html = html.replaceAll("\\$_EXHIBITOR_URL_\\$", Matcher.quoteReplacement(url));
        final String zipcode = StringUtils.fillNull(exhibitor.getZipcode());
        html = html.replaceAll("\\$_EXHIBITOR_ZIPCODE_\\$", Matcher.quoteReplacement(zipcode));
        final String address = StringUtils.fillNull(exhibitor.getAddress());
        html = html.replaceAll("\\$_EXHIBITOR_ADDRESS_\\$", Matcher.quoteReplacement(address));
        final String tel = StringUtils.fillNull(exhibitor.getTel());
        html = html.replaceAll("\\$_EXHIBITOR_TEL_\\$", Matcher.quoteReplacement(tel));
        final String email = StringUtils.fillNull(exhibitor.getEmail());
        html = html.replaceAll("\\$_EXHIBITOR_EMAIL_\\$", Matcher.quoteReplacement(email));
        final String fax = StringUtils.fillNull(exhibitor.getFax());
        html = html.replaceAll("\\$_EXHIBITOR_FAX_\\$", Matcher.quoteReplacement(fax));
        final String url2 = StringUtils.fillNull(exhibitor.getUrl2());
        // The second URL field also goes through getUrl, so several comma-separated URLs become
        // several anchors and an empty field becomes "".
        html = html.replaceAll("\\$_EXHIBITOR_URL2_\\$", Matcher.quoteReplacement(getUrl(url2)));
        
        final String contactDep = StringUtils.fillNull(exhibitor.getContactDep());
        html = html.replaceAll("\\$_CONTACT_DEPARTMENT_\\$", Matcher.quoteReplacement(contactDep));
        final String twitterUrl = StringUtils.fillNull(exhibitor.getTwitterUrl());
        // The Twitter anchor is built unconditionally with the URL as its text, whereas the
        // Facebook anchor below is built only for a non-blank URL and uses the exhibitor name as
        // its text.
        final String tw = "<a href=\"" + twitterUrl + "\">" + twitterUrl
                + "</a>";
        html = html.replaceAll("\\$_EXHIBITOR_TWITTER_\\$", Matcher.quoteReplacement(tw));
        final String facebookUrl = StringUtils.fillNull(exhibitor
                .getFacebookUrl());
        String fb = "";
        if (!StringUtils.isBlank(facebookUrl))
        {
            fb = "<a href=\"" + facebookUrl + "\">"
                    + exhibitor.getName() + "</a>";
        }
        html = html.replaceAll("\\$_EXHIBITOR_FACEBOOK_\\$", Matcher.quoteReplacement(fb));
        
        // 出展者ロゴ
        String image = "";
        // The logo tag is added only when a logo URL is set and the device reports a network
        // connection; otherwise the placeholder is emptied.
        if (!StringUtils.isBlank(exhibitor.getLogoUrl()))
        {
            // ネットワークに接続された場合のみに出展者ロゴを表示する
            if (DeviceUtils.isNetWorkConnected(this)) {
                image = "<img id=\"logo\" src=\"" + exhibitor.getLogoUrl() + "\" />";
            }
        }
        html = html.replaceAll("\\$_EXHIBITOR_LOGO_\\$", Matcher.quoteReplacement(image));

        return html;
    }
    
    /**
     * 共有機能
     *
     * @param v
     */
    public void onShareBtnClick(View v)
    {
        // The shared text is the app link, the app name, then the exhibitor name and hashtag;
        // passing those through Html.fromHtml drops tags and decodes entities before concatenation
        // turns the result into plain text.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final String text = getString(R.string.app_fb_url) + " " + getString(R.string.app_full_name) + " / "
                + Html.fromHtml(_exhibitor.getName() + " " + getString(R.string.twitter_hashtag));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent,
                getString(R.string.label_share)));
    }
    
    /**
     * ブース表示ボタンをタップしたときのイベントハンドラ
     */
    public void onBoothBtnClick(final View v)
    {
        // Passes the current exhibitor under the same "EXHIBITOR" key this activity itself reads.
        final Intent intent = new Intent(this, BoothActivity.class);
        
        intent.putExtra("EXHIBITOR", _exhibitor);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }
    
    /**
     * メモボタンをタップしたときのイベントハンドラ
     */
    public void onNoteBtnClick(final View v)
    {
        final Intent intent = new Intent(this, NoteActivity.class);
        intent.putExtra("EXHIBITOR", _exhibitor);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }
    
    /**
     * 前のブースボタンをタップしたときのイベントハンドラ
     *
     */
    public void onPreviousBtnClick(final View v)
    {
        // Relaunches this activity for the previous exhibitor with the same search extras, so the
        // new instance computes its own neighbours under the same filter; this instance finishes
        // right after starting it.
        final Intent intent = new Intent(this, ExhibitorActivity.class);
        
        // 詳細画面が複数重ならないようにする
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXHIBITOR", _previousExhibitor);
        intent.putExtra("strSEARCHWORD", _searchword);
        intent.putExtra("SEARCH_CONDITION", _searchCondition);
        intent.putExtra("booleanBOOKMARK", _onlyBookmark);
        intent.putExtra("strEXHIBITOR_SECTIONS", _exhibitorSectionCodes);
        
        startActivity(intent);
        
        // スライドアニメーションでActivityを終了する
        finish();
        // Must follow startActivity and finish to replace the default transition; previous uses
        // the upslide pair, next the downslide pair.
        overridePendingTransition(R.anim.upslide_exit, R.anim.upslide_enter);
    }
    
    /**
     * 次のブースボタンをタップしたときのイベントハンドラ
     *
     */
    public void onNextBtnClick(final View v)
    {
        // Mirror of onPreviousBtnClick, carrying _nextExhibitor and the same search extras.
        final Intent intent = new Intent(this, ExhibitorActivity.class);
        
        // 詳細画面が複数重ならないようにする
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXHIBITOR", _nextExhibitor);
        intent.putExtra("strSEARCHWORD", _searchword);
        intent.putExtra("SEARCH_CONDITION", _searchCondition);
        intent.putExtra("booleanBOOKMARK", _onlyBookmark);
        intent.putExtra("strEXHIBITOR_SECTIONS", _exhibitorSectionCodes);
        
        startActivity(intent);
        
        // スライドアニメーションでActivityを終了する
        finish();
        overridePendingTransition(R.anim.downslide_exit, R.anim.downslide_enter);
    }
    
    /**
     * WebViewによる、URL開く
     */
    private class ExhibitorWebViewClient extends WebViewClient
    {
        /**
         * The count is requested only when the web feature is "1" and the bookmark-list resource
         * is not "0", and only after the page has loaded so bookmarkCount exists when it is
         * called.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if ("1".equals(getString(R.string.app_use_confitweb))
                    && !"0".equals(getString(R.string.app_use_exhibookmarklist)))
            {
                new GetExhibitorCountTask().execute();
            }
        }
        
        /**
         * Always returns true, so the WebView never navigates on its own: bkuserlist links open
         * the social list when logged in or the login screen otherwise, and every other URI is
         * handed to ACTION_VIEW for another app to handle.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            final Uri uri = Uri.parse(url);
            if ("bkuserlist".equals(uri.getScheme()))
            {
                final Intent intent;
                // ログインしている場合
                if (new ConfitAccountManager(ExhibitorActivity.this).isLogin())
                {
                    intent = new Intent(ExhibitorActivity.this,
                            ConfitExhibitorSocialActivity.class);
                    intent.putExtra(
                            "strExhibitorCode",
                            _exhibitor.getCode());
                }
                else
                {
                    intent = new Intent(ExhibitorActivity.this, LoginActivity.class);
                    intent.putExtra("strLOGIN_OPARATION", true);
                }
                startActivity(intent);
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return true;
        }
    }
    
    /**
     * 出展者のブックマーク数を取得する
     */
    private class GetExhibitorCountTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Runs the network call off the main thread, keyed by exhibitor code and the
         * confit_event_code resource.
         */
        @Override
        protected Integer doInBackground(Void... args)
        {
            return new ConfitSocialManager().getExhibitorCount(_exhibitor.getCode(),
                    getString(R.string.confit_event_code));
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // The count goes into the script call as a bare number, and the bookmark-list mode
            // resource is passed as the second argument so the page knows which display was
            // inserted.
            _webView.loadUrl("javascript:bookmarkCount(" + result + ","
                    + getString(R.string.app_use_exhibookmarklist) + ")");
        }
    }
    
    /**
     * URLリンクのHTMLを作成する
     *
     * @param fullUrlStrs カンマ区切りのURL
     * @return リンクのHTML
     */
    private String getUrl(final String fullUrlStrs) {
        // Blank input gives ""; otherwise each comma-separated URL becomes an anchor with the
        // fixed text "URL", joined by <br>. For example, "a,b" gives <a href="a">URL</a><br><a
        // href="b">URL</a>.
        if (StringUtils.isBlank(fullUrlStrs))
            return "";
        final String[] strUrls = fullUrlStrs.split(",");
        String line = "";
        for(int i = 0; i < strUrls.length; i++) {
            line += "<a href=\"" + strUrls[i] + "\">" + "URL" + "</a>";
            if (i != strUrls.length - 1) line += "<br>";
        }
        return line;
    }
    
    /* (非 Javadoc)
     * @see jp.qualevel.procguide.confit.ConfitSyncCallbackHandler.OnConfitSyncFinishListener#onConfitSyncFinish(boolean)
     */
    @Override
    public void onConfitSyncFinish(boolean isFinished)
    {
        // Called through the handler installed in onServiceConnected; the count is refreshed only
        // when the sync reports it finished.
        if (isFinished)
        {
            new GetExhibitorCountTask().execute();
        }
    }
}
