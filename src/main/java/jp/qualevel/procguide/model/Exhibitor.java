/*
 * Carries one exhibitor record that keeps a Japanese and an English copy of most text fields,
 * along with sort keys, coordinates and links. Callers can read either copy directly, or call the
 * unsuffixed getters, which pick the language from the device's default locale on every call and
 * turn null into an empty string. The class is Serializable, so adding, removing or retyping
 * fields changes its serialized form.
 */
package jp.qualevel.procguide.model;

import java.io.Serializable;
import java.util.Locale;

public class Exhibitor implements Serializable {

	/**
	 * Declared explicitly so that the stream id stays the same when compatible fields are added;
	 * changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Long, so getId returns null until setId is called; setId takes a primitive and so
	 * can never store null.
	 */
	private Long _id;
	private String _code;
	/**
	 * The booth number is stored as text, and a text sort would put "10" before "9", which a
	 * separate int key such as _boothNumberSort avoids. This class only stores such keys and never
	 * compares with them.
	 */
	private String _boothNumber;
	private int _boothNumberSort;
	private String _initialJa;
	private int _initialJaSort;
	private String _initialEn;
	private int _initialEnSort;
	private String _nameJa;
	private int _nameJaSort;
	private String _nameEn;
	private int _nameEnSort;
	/**
	 * Furigana has only one language version and no localized getter, so it never changes with the
	 * locale.
	 */
	private String _furigana;
	private String _url1Ja;
	private String _url1En;
	private String _url2Ja;
	private String _url2En;
	private String _zipcode;
	private String _addressJa;
	private String _addressEn;
	private String _tel;
	private String _fax;
	private String _email;
	private String _summaryJa;
	private String _summaryEn;
	private int _lx;
	private int _ly;
	private int _rx;
	private int _ry;
	private String _exhibitionCode;
	private int _exhibitionSort;
	private String _exhibitionJa;
	private String _exhibitionEn;
	private String _sectionCode;
	private int _zoneSort;
	private String _zoneJa;
	private String _zoneEn;
	/**
	 * Stored as one string and returned unchanged, with no language switch.
	 */
	private String _coexhibitor;
	private String _logoUrl;
	private String _contactDepJa;
	private String _contactDepEn;
	private String _twitterUrl;
	private String _facebookUrl;
	private String _special;
	/**
	 * An int, not a boolean; this class does not limit it to 0 or 1.
	 */
	private int _withdrawFlg;

	public Long getId() {
		return _id;
	}

	/**
	 * Autoboxes the primitive, so after this call getId is never null.
	 */
	public void setId(long id) {
		_id = id;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getBoothNumber() {
		return _boothNumber;
	}

	public void setBoothNumber(String boothNumber) {
		_boothNumber = boothNumber;
	}

	public int getBoothNumberSort() {
		return _boothNumberSort;
	}

	public void setBoothNumberSort(int boothNumberSort) {
		_boothNumberSort = boothNumberSort;
	}

	public String getInitialJa() {
		return _initialJa;
	}

	public void setInitialJa(String initialJa) {
		_initialJa = initialJa;
	}

	public int getInitialJaSort() {
		return _initialJaSort;
	}

	public void setInitialJaSort(int initialJaSort) {
		_initialJaSort = initialJaSort;
	}

	public String getInitialEn() {
		return _initialEn;
	}

	public void setInitialEn(String initialEn) {
		_initialEn = initialEn;
	}

	public int getInitialEnSort() {
		return _initialEnSort;
	}

	public void setInitialEnSort(int initialEnSort) {
		_initialEnSort = initialEnSort;
	}

	public String getNameJa() {
		return _nameJa;
	}

	public void setNameJa(String nameJa) {
		_nameJa = nameJa;
	}

	public int getNameJaSort() {
		return _nameJaSort;
	}

	public void setNameJaSort(int nameJaSort) {
		_nameJaSort = nameJaSort;
	}

	public String getNameEn() {
		return _nameEn;
	}

	public void setNameEn(String nameEn) {
		_nameEn = nameEn;
	}

	public int getNameEnSort() {
		return _nameEnSort;
	}

	public void setNameEnSort(int nameEnSort) {
		_nameEnSort = nameEnSort;
	}

	public String getFurigana() {
		return _furigana;
	}

	public void setFurigana(String furigana) {
		_furigana = furigana;
	}

	public String getUrl1Ja() {
		return _url1Ja;
	}

	public void setUrl1Ja(String url1Ja) {
		_url1Ja = url1Ja;
	}

	public String getUrl1En() {
		return _url1En;
	}

	public void setUrl1En(String url1En) {
		_url1En = url1En;
	}

	public String getUrl2Ja() {
		return _url2Ja;
	}

	public void setUrl2Ja(String url2Ja) {
		_url2Ja = url2Ja;
	}

	public String getUrl2En() {
		return _url2En;
	}

	public void setUrl2En(String url2En) {
		_url2En = url2En;
	}

	public String getZipcode() {
		return _zipcode;
	}

	public void setZipcode(String zipcode) {
		_zipcode = zipcode;
	}

	public String getAddressJa() {
		return _addressJa;
	}

	public void setAddressJa(String addressJa) {
		_addressJa = addressJa;
	}

	public String getAddressEn() {
		return _addressEn;
	}

	public void setAddressEn(String addressEn) {
		_addressEn = addressEn;
	}

	public String getTel() {
		return _tel;
	}

	public void setTel(String tel) {
		_tel = tel;
	}

	public String getFax() {
		return _fax;
	}

	public void setFax(String fax) {
		_fax = fax;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getSummaryJa() {
		return _summaryJa;
	}

	public void setSummaryJa(String summaryJa) {
		_summaryJa = summaryJa;
	}

	public String getSummaryEn() {
		return _summaryEn;
	}

	public void setSummaryEn(String summaryEn) {
		_summaryEn = summaryEn;
	}

	public int getLx() {
		return _lx;
	}

	public void setLx(int lx) {
		_lx = lx;
	}

	public int getLy() {
		return _ly;
	}

	public void setLy(int ly) {
		_ly = ly;
	}

	public int getRx() {
		return _rx;
	}

	public void setRx(int rx) {
		_rx = rx;
	}

	public int getRy() {
		return _ry;
	}

	public void setRy(int ry) {
		_ry = ry;
	}

	public String getExhibitionCode() {
		return _exhibitionCode;
	}

	public void setExhibitionCode(String exhibitionCode) {
		_exhibitionCode = exhibitionCode;
	}

	public int getExhibitionSort() {
		return _exhibitionSort;
	}

	public void setExhibitionSort(int exhibitionSort) {
		_exhibitionSort = exhibitionSort;
	}

	public String getExhibitionJa() {
		return _exhibitionJa;
	}

	public void setExhibitionJa(String exhibitionJa) {
		_exhibitionJa = exhibitionJa;
	}

	public String getExhibitionEn() {
		return _exhibitionEn;
	}

	public void setExhibitionEn(String exhibitionEn) {
		_exhibitionEn = exhibitionEn;
	}

	public String getSectionCode() {
		return _sectionCode;
	}

	public void setSectionCode(String sectionCode) {
		_sectionCode = sectionCode;
	}

	public int getZoneSort() {
		return _zoneSort;
	}

	public void setZoneSort(int zoneSort) {
		_zoneSort = zoneSort;
	}

	public String getZoneJa() {
		return _zoneJa;
	}

	public void setZoneJa(String zoneJa) {
		_zoneJa = zoneJa;
	}

	public String getZoneEn() {
		return _zoneEn;
	}

	public void setZoneEn(String zoneEn) {
		_zoneEn = zoneEn;
	}

	public String getCoexhibitor() {
		return _coexhibitor;
	}

	public void setCoexhibitor(String coexhibitor) {
		_coexhibitor = coexhibitor;
	}

	public String getLogoUrl() {
		return _logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		_logoUrl = logoUrl;
	}

	public String getContactDepJa() {
		return _contactDepJa;
	}

	public void setContactDepJa(String contactDepJa) {
		_contactDepJa = contactDepJa;
	}

	public String getContactDepEn() {
		return _contactDepEn;
	}

	public void setContactDepEn(String contactDepEn) {
		_contactDepEn = contactDepEn;
	}

	public String getTwitterUrl() {
		return _twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		_twitterUrl = twitterUrl;
	}

	public String getFacebookUrl() {
		return _facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		_facebookUrl = facebookUrl;
	}

	public String getSpecial() {
		return _special;
	}

	public void setSpecial(String special) {
		_special = special;
	}

	public int getWithdrawFlg() {
		return _withdrawFlg;
	}

	public void setWithdrawFlg(int withdrawFlg) {
		_withdrawFlg = withdrawFlg;
	}

	/**
	 * The language is chosen on every call, so a locale change takes effect without reloading the
	 * exhibitor; e.g. locale "ja" returns _nameJa and "en_US" returns _nameEn.
	 */
	public String getName() {
		return localized(_nameJa, _nameEn);
	}

	public String getInitial() {
		return localized(_initialJa, _initialEn);
	}

	/**
	 * URLs switch by language too; a missing one comes back as "" and never null, so callers
	 * should test for an empty string, not for null.
	 */
	public String getUrl1() {
		return localized(_url1Ja, _url1En);
	}

	public String getUrl2() {
		return localized(_url2Ja, _url2En);
	}

	public String getAddress() {
		return localized(_addressJa, _addressEn);
	}

	public String getSummary() {
		return localized(_summaryJa, _summaryEn);
	}

	public String getZone() {
		return localized(_zoneJa, _zoneEn);
	}

	/**
	 * Only the localized names switch here; getExhibitionCode and getExhibitionSort return the
	 * same value in every locale.
	 */
	public String getExhibition() {
		return localized(_exhibitionJa, _exhibitionEn);
	}

	public String getContactDep() {
		return localized(_contactDepJa, _contactDepEn);
	}

	/**
	 * Only the exact locales "ja" and "ja_JP" count as Japanese, because Locale.equals also
	 * compares country, variant and script; e.g. "ja" with any other region gets English.
	 */
	private static boolean isJapanese() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN);
	}

	/**
	 * Unlike Place, there is no fallback: with an English locale and a null English value, the
	 * result is "" even when the Japanese value is set.
	 */
	private static String localized(String ja, String en) {
		String value = isJapanese() ? ja : en;
		return value == null ? "" : value;
	}
}
