/*
 * Builds fixed, ordered lists of Feature entries for the Basic, Plus, Premium and Pro service
 * levels, plus a default upsell list and per-level lookup maps for Basic, Plus and Premium, all
 * filled once in the static initializer. Which entries go into each list depends on the edition
 * check, two remote-config flags and the current account's OCR support, all read during class
 * initialization. The getters hand out lists from CollectionUtils.copyList, which moveFeatureToTop
 * then reorders in place so that one requested key comes first. Membership checks scan these lists
 * by Feature.key and feed both the upsell reordering and the suggested upgrade tier, and
 * getTierColor maps a level to a resolved color.
 */
package com.evernote.tiers;

import app.note.ServiceLevel;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.log.AppLogger;
import app.remoteconfig.ConfigManager;
import com.evernote.Evernote;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.util.CollectionUtils;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TierFeatures {

    protected static final AppLogger LOG = new AppLogger(TierFeatures.class.getSimpleName(), null);

    /**
     * Ordered per-tier lists, filled only in the static block; their order is the display order
     * callers receive, apart from one key that moveFeatureToTop may move to the front.
     */
    private static List<Feature> basicFeatures = new ArrayList();
    private static List<Feature> plusFeatures = new ArrayList();
    private static List<Feature> premiumFeatures = new ArrayList();
    private static List<Feature> proFeatures = new ArrayList();

    /**
     * Lookups by feature key with one entry per key. There is no Pro map, so getFeature sends Pro
     * and every other level to the Basic map.
     */
    private static Map<String, Feature> basicFeatureMap = new HashMap();
    private static Map<String, Feature> plusFeatureMap = new HashMap();
    private static Map<String, Feature> premiumFeatureMap = new HashMap();

    /**
     * Device-count entries built in the static block; premiumDeviceFeature is the same instance in
     * both the Premium and the Pro list.
     */
    private static Feature basicDeviceFeature;
    private static Feature plusDeviceFeature;
    private static Feature premiumDeviceFeature;

    /**
     * Holds color resource ids, not resolved colors. It has two entries (basic, premium) when Plus
     * is disabled and four otherwise, so callers must not assume a fixed length or a fixed index
     * per tier.
     */
    public static final int[] tierColors;

    // consts for remote config
    private static String simplifyTierPrivilegeKey;

    static {

        if (TiersNoPlusTest.disablePlusTier()) {
            tierColors = new int[]{
                R.color.basic_tier_gray,
                R.color.premium_tier_green
            };

        } else {
            tierColors = new int[]{
                R.color.basic_tier_gray,
                R.color.plus_tier_blue,
                R.color.premium_tier_green,
                R.color.pro_tier_ship_gray
            };
        }


        // Default upsell order. It is unmodifiable, so getUpsellFeatures copies it into an
        // ArrayList before reordering, because reordering it directly would throw
        // UnsupportedOperationException. Its value is assigned here, even though the field is
        // declared further down.
        upsellFeatures = Collections.unmodifiableList(new ArrayList<Feature>() {{
            add(new Feature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, ServiceLevel.BASIC));
            add(new Feature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, ServiceLevel.BASIC));
            add(new Feature("OFFLINE", R.string.offline_access_upsell, -1, -1, ServiceLevel.PLUS));
            add(new Feature("EMAIL", R.string.save_email, -1, -1, ServiceLevel.PLUS));
            add(new Feature("SEARCH", R.string.search_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, ServiceLevel.PREMIUM));
            add(new Feature("CONTEXT", R.string.context_feature, -1, -1, ServiceLevel.PREMIUM));
        }});

        // These entries are shared as the same instances by several tier lists, so changing a
        // field on one (as is done with highlighted below) shows up in every list that holds it.
        Feature passcode = new Feature("PASSCODE", R.string.passcode, R.string.passcode_description, R.string.puck_skittles_lock);
        Feature share = new Feature("SHARE", R.string.sharing_feature, R.string.sharing_description, R.string.puck_shared);
        Feature email = new Feature("EMAIL", R.string.save_email, R.string.save_email_description, R.string.puck_forward_email);
        Feature clipper = new Feature("CLIPPER", R.string.clipper_feature, R.string.clipper_description, R.string.puck_clipper);
        Feature template = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template, true);
        Feature multiPlatform = new Feature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
        Feature everPen = new Feature("EVER_PEN", R.string.ever_pen, R.string.ever_pen_description, R.string.puck_ever_pen, true);
        Feature everScan = new Feature("EVER_SCAN", R.string.ever_scan, R.string.ever_scan_description, R.string.puck_ever_scan, true);
        Feature offlineAccess = new Feature("OFFLINE", R.string.offline_access, R.string.offline_description, R.string.puck_offline_notebook);
        Feature no_ads = new Feature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);
        // 展示掌阅的阅读配置
        Feature boutiqueBookFeature = new Feature("BOUTIQUE_BOOK_READING", R.string.boutique_book_reading_feature, R.string.boutique_book_reading_description, R.string.puck_zhangyue_reader);

        // 协作空间
        Feature cooperationSpace = new Feature("COOPERATION_SPACE", R.string.cooperation_space_feature, R.string.cooperation_space_description, R.string.puck_cooperation_space, true);
        Feature moreCooperationSpace = new Feature("MORE_COOPERATION_SPACE_SIZE", R.string.cooperation_space_size_feature, R.string.cooperation_space_size_description, R.string.puck_cooperation_space, true);

        // 任务
        Feature task = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_description, R.string.puck_task_pro, true);

        // 超级笔记
        Feature supernote_basic = new Feature("SUPER_NOTE", R.string.supernote_basic, R.string.supernote_basic_description, R.string.puck_super_note, true);
        // The three SUPER_NOTE entries share one key but differ per tier in text. Key lookups
        // therefore depend on which tier's list is searched.
        Feature supernote_premium = new Feature("SUPER_NOTE", R.string.supernote_premium, R.string.supernote_premium_description, R.string.puck_super_note, true);
        Feature supernote_pro = new Feature("SUPER_NOTE", R.string.supernote_pro, R.string.supernote_pro_description, R.string.puck_super_note, true);

        // 超级笔记模板
        Feature supernote_template_basic = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_basic, R.string.supernote_template_basic_description, R.string.puck_super_note_template, false);
        Feature supernote_template_plus = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_plus, R.string.supernote_template_plus_description, R.string.puck_super_note_template, true);
        Feature supernote_template_premium = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_premium, R.string.supernote_template_premium_description, R.string.puck_super_note_template, true);
        Feature supernote_template_pro = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_pro, R.string.supernote_template_pro_description, R.string.puck_super_note_template, true);

        // Each level gets its own DEVICE_COUNT entry so the text can differ. Plus and Premium use
        // the same resources, while Basic uses the sync wording.
        basicDeviceFeature = new Feature("DEVICE_COUNT", R.string.sync_feature, R.string.sync_description, R.string.puck_laptop_mobile);
        plusDeviceFeature = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);
        premiumDeviceFeature = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

        // Remote-config flag that decides whether the Basic list is cut down to quota, template
        // and OCR. Its default is TRUE, so a missing value gives the short list.
        simplifyTierPrivilegeKey = "simplify_basic_plus_tier_privilege";

        // The edition check gates every OCR, pen/scan, task and larger cooperation-space entry in
        // the Plus, Premium and Pro lists below.
        boolean canShowOCRSetting = com.evernote.util.EditionHelper.isChinaEdition();
        // Read once at class load, so later config changes do not alter lists that are already
        // built.
        boolean simplifyTierPrivilege = ConfigManager.getInstance().getValue(simplifyTierPrivilegeKey, Boolean.TRUE);

        // Basic feature set
        basicFeatures.add(basicDeviceFeature);
        Feature basicQuota = new Feature("QUOTA_LEVEL", R.string.basic_quota, R.string.basic_quota_description, R.string.puck_super_size_uploads);
        basicFeatures.add(basicQuota);

        // With the flag off, the Basic list also shows the basic super-note entry. With it on (the
        // default), that entry appears only from Plus upward.
        if (!simplifyTierPrivilege) {
            basicFeatures.add(supernote_basic);
        }
        // The template entry stays in the Basic list either way; only its highlighted state
        // follows the flag. With the default true it is not highlighted. This instance sits only
        // in the Basic list, so no other tier is affected.
        supernote_template_basic.highlighted = !simplifyTierPrivilege;
        basicFeatures.add(supernote_template_basic);

        // Depends on an account being available when this class is first loaded, since the
        // account's info is read here during static initialization.
        if (Global.accountManager().getAccount().getInfo().isOcrSupported()) {
            Feature basicOcr = new Feature("OCR", R.string.basic_ocr, R.string.basic_ocr_description, R.string.puck_ocr);
            basicFeatures.add(basicOcr);
        }

        // With the default flag value, these five entries are left out of Basic, so Basic keeps
        // only device, quota, template and, when supported, OCR.
        if (!simplifyTierPrivilege) {
            Feature ocrImage = new Feature("OCR_IMAGE", R.string.text_in_images, R.string.text_in_images_description, R.string.puck_image_search);
            basicFeatures.add(ocrImage);
            basicFeatures.add(multiPlatform);
            basicFeatures.add(clipper);
            basicFeatures.add(share);
            basicFeatures.add(passcode);
        }
        // Plus feature set
        plusFeatures.add(plusDeviceFeature);
        Feature plusQuota = new Feature("QUOTA_LEVEL", R.string.plus_quota, R.string.plus_quota_description, R.string.puck_super_size_uploads);
        plusFeatures.add(plusQuota);

        plusFeatures.add(supernote_basic);
        plusFeatures.add(supernote_template_plus);

        // OCR_IMAGES_PDF is added only here and never to the Premium or Pro lists, which makes it
        // a Plus-only key in the edition where this branch runs.
        if (canShowOCRSetting) {
            Feature plusOcr = new Feature("OCR", R.string.plus_ocr, R.string.plus_ocr_description, R.string.puck_ocr);
            plusFeatures.add(plusOcr);
            Feature plusOcrLetter = new Feature("OCR_IMAGES_PDF", R.string.plus_ocr_letter, R.string.plus_ocr_letter_description, R.string.puck_image_search);
            plusFeatures.add(plusOcrLetter);
        }


        // multiPlatform, clipper, share and passcode are the same instances used in the Basic list
        // when its full set is shown.
        plusFeatures.add(multiPlatform);
        if (canShowOCRSetting) {
            plusFeatures.add(everPen);
            plusFeatures.add(everScan);
        }
        plusFeatures.add(offlineAccess);
        plusFeatures.add(clipper);
        plusFeatures.add(email);
        Feature emailCs = new Feature("EMAIL_CS", R.string.email_cs, R.string.email_cs_description, R.string.puck_premium_support);
        plusFeatures.add(emailCs);

        plusFeatures.add(share);
        plusFeatures.add(passcode);

        plusFeatures.add(boutiqueBookFeature);
        // Each tier reads this ads flag again, with a default of FALSE, so NO_ADS is usually
        // absent from all three paid lists.
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE)) {
            plusFeatures.add(no_ads);
        }

        // Premium feature set
        premiumFeatures.add(premiumDeviceFeature);
        Feature premiumQuota = new Feature("QUOTA_LEVEL", R.string.premium_quota, R.string.premium_quota_description, R.string.puck_super_size_uploads);
        premiumFeatures.add(premiumQuota);

        // Premium uses the same SUPER_NOTE and SUPER_NOTE_TEMPLATE keys as Plus. A key test on
        // either of them therefore finds them in Premium too, which affects
        // getLowestTierSupportingFeature.
        premiumFeatures.add(supernote_premium);
        premiumFeatures.add(supernote_template_premium);

        if (canShowOCRSetting) {
            Feature taskList = new Feature("TASK_LIST_COUNT", R.string.premium_task_list, R.string.premium_task_list_description, R.string.puck_task_list, true);
            premiumFeatures.add(taskList);
            Feature task2 = new Feature("TASK_COUNT", R.string.premium_task, R.string.premium_task_description, R.string.puck_task, true);
            premiumFeatures.add(task2);
            Feature premiumOcr = new Feature("OCR", R.string.premium_ocr, R.string.premium_ocr_description, R.string.puck_ocr, true);
            premiumFeatures.add(premiumOcr);
        }

        Feature premiumSearch = new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search);
        premiumFeatures.add(premiumSearch);


        premiumFeatures.add(template);

        //协作空间
        premiumFeatures.add(cooperationSpace);

        premiumFeatures.add(multiPlatform);
        if (canShowOCRSetting) {
            premiumFeatures.add(everPen);
            premiumFeatures.add(everScan);
        }
        premiumFeatures.add(offlineAccess);
        premiumFeatures.add(clipper);
        premiumFeatures.add(email);
        Feature premiumEmailCs = new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support);
        premiumFeatures.add(premiumEmailCs);
        Feature annotate = new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate);
        premiumFeatures.add(annotate);
        Feature scanBizCards = new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        premiumFeatures.add(scanBizCards);
        Feature presentation = new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode);
        premiumFeatures.add(presentation);
        Feature versioning = new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again);
        premiumFeatures.add(versioning);
        Feature contextEngine = new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context);
        premiumFeatures.add(contextEngine);

        premiumFeatures.add(share);
        premiumFeatures.add(passcode);

        premiumFeatures.add(boutiqueBookFeature);

        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE)) {
            premiumFeatures.add(no_ads);
        }

        // Pro feature set
        proFeatures.add(premiumDeviceFeature);
        // Pro starts with the same DEVICE_COUNT instance as Premium, then adds its own quota
        // entry.
        Feature proQuota = new Feature("QUOTA_LEVEL", R.string.pro_quota, R.string.pro_quota_description, R.string.puck_super_size_uploads);
        proFeatures.add(proQuota);

        proFeatures.add(supernote_pro);
        proFeatures.add(supernote_template_pro);

        if (canShowOCRSetting) {
            Feature taskList = new Feature("TASK_LIST_COUNT", R.string.pro_task_list, R.string.pro_task_list_description, R.string.puck_task_list, true);
            proFeatures.add(taskList);
            Feature task2 = new Feature("TASK_COUNT", R.string.pro_task, R.string.pro_task_description, R.string.puck_task, true);
            proFeatures.add(task2);
            proFeatures.add(task);
            Feature proOcr = new Feature("OCR", R.string.pro_ocr, R.string.pro_ocr_description, R.string.puck_ocr, true);
            proFeatures.add(proOcr);

        }

        Feature proSearch = new Feature("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search);
        proFeatures.add(proSearch);


        proFeatures.add(template);

        // Pro gets the larger cooperation-space entry only under the edition check, and unlike
        // Premium it never gets the plain COOPERATION_SPACE entry.
        if (canShowOCRSetting) {
            proFeatures.add(moreCooperationSpace);
        }

        proFeatures.add(multiPlatform);
        if (canShowOCRSetting) {
            proFeatures.add(everPen);
            proFeatures.add(everScan);
        }
        proFeatures.add(offlineAccess);
        proFeatures.add(clipper);
        proFeatures.add(email);
        Feature proEmailCs = new Feature("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support);
        proFeatures.add(proEmailCs);
        Feature proAnnotate = new Feature("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate);
        proFeatures.add(proAnnotate);
        Feature proScanBizCards = new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        proFeatures.add(proScanBizCards);
        Feature proPresentation = new Feature("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode);
        proFeatures.add(proPresentation);
        Feature proVersioning = new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again);
        proFeatures.add(proVersioning);
        Feature proContextEngine = new Feature("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context);
        proFeatures.add(proContextEngine);

        proFeatures.add(share);
        proFeatures.add(passcode);

        proFeatures.add(boutiqueBookFeature);
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE)) {
            proFeatures.add(no_ads);
        }

        // Nine keys per map, which are the upsell keys minus CONTEXT, so getFeature returns null
        // for CONTEXT or any unknown key. The ServiceLevel given to each entry matches the one
        // given to the same key in upsellFeatures.
        basicFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.up_to_2_devices, R.string.up_to_2_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        basicFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        basicFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline_basic, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        basicFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email_basic, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        basicFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        basicFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        basicFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        basicFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        basicFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));

        // Plus differs from Basic only in the DEVICE_COUNT, OFFLINE and EMAIL texts; the
        // Premium-level entries reuse the Basic texts.
        plusFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        plusFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        plusFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        plusFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        plusFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        plusFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        plusFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        plusFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        plusFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));

        // Premium swaps in its own titles for the five Premium-level keys, while the description
        // and icon resources stay the same as in the other maps.
        premiumFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, ServiceLevel.BASIC));
        premiumFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, ServiceLevel.BASIC));
        premiumFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, ServiceLevel.PLUS));
        premiumFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, ServiceLevel.PLUS));
        premiumFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs_premium, R.string.search_in_docs_desc, R.string.puck_search_note, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes_premium, R.string.present_notes_desc, R.string.puck_presentation_mode, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_premium, R.string.annotate_pdf_desc, R.string.puck_annotate, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM));
        premiumFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history_premium, R.string.note_history_desc, R.string.puck_note_history, ServiceLevel.PREMIUM));

    }

    public final static List<Feature> upsellFeatures;

    /**
     * Returns the result of CollectionUtils.copyList over the Basic list; the callers here reorder
     * that result in place.
     */
    public static List<Feature> getBasicFeatures() {
        return CollectionUtils.copyList(basicFeatures);
    }

    /**
     * Returns the shared unmodifiable list when the key is null, empty or not in the given level's
     * list. Otherwise it returns a new reordered list. For example, PREMIUM with "SEARCH" gives
     * SEARCH first, then DEVICE_COUNT, QUOTA_LEVEL, OFFLINE, EMAIL, PRESENTATION and the rest.
     */
    public static List<Feature> getUpsellFeatures(ServiceLevel serviceLevel, @Nullable String str) {

        // Membership is checked against the tier list, but the reorder searches the upsell list. A
        // key such as CLIPPER therefore passes the check, yet yields an unchanged copy.
        if (TextUtils.isEmpty(str)
                || !serviceLevelContainsFeature(serviceLevel, str)) {
            // The feature isn't part of the given service level or there's no source passed,
            // so just return the default order
            return upsellFeatures;
        }

        // The source is a feature of the given service level, so rearrange the list
        // so that that feature is at the top
        List<Feature> upsellFeaturesReordered = new ArrayList<>(upsellFeatures);
        // Works on the copy, because the shared list is unmodifiable.
        moveFeatureToTop(upsellFeaturesReordered, str);
        return upsellFeaturesReordered;
    }

    /**
     * A null forService throws NullPointerException at the switch. Levels with no case, such as
     * BUSINESS, leave featureList null and end up with the empty list below.
     */
    public static List<Feature> getAllFeaturesListForServiceLevel(ServiceLevel forService, String feature) {
        List<Feature> featureList = null;

        // Build up the feature set
        switch (forService) {
            case BASIC:
                featureList = getBasicFeatures();
                moveFeatureToTop(featureList, feature);
                break;
            case PLUS:
                featureList = getPlusFeatures();
                moveFeatureToTop(featureList, feature);
                break;
            case PREMIUM:
                featureList = getPremiumFeatures();
                moveFeatureToTop(featureList, feature);
                break;
            case PRO:
                featureList = getProFeatures();
                moveFeatureToTop(featureList, feature);
                break;
        }

        // Ensures callers always receive a non-null list, logging when the level had no case or
        // its list came back empty.
        if (featureList == null || featureList.isEmpty()) {
            LOG.logWarn("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list", null);
            featureList = new ArrayList<>();
        }

        return featureList;
    }

    /**
     * Mutates the given list in place and also returns it. A null key leaves it unchanged.
     */
    private static List<Feature> moveFeatureToTop(List<Feature> featureList, String feature) {
        if (feature != null) {
            Feature featureObject = null;
            Iterator<Feature> it = featureList.iterator();
            while (it.hasNext()) {
                Feature current = it.next();
                // Only the first entry with a matching key is moved. Later duplicates stay where
                // they are, and the comparison is case-sensitive.
                if (current.key.equals(feature)) {
                    featureObject = current;
                    it.remove();
                    break;
                }
            }
            // When nothing matched, the list keeps its order. For example, with keys [A, B, C] and
            // key C, the result is [C, A, B].
            if (featureObject != null) {
                featureList.add(0, featureObject);
            }
        }

        return featureList;
    }

    public static List<Feature> getPlusFeatures() {
        return CollectionUtils.copyList(plusFeatures);
    }

    public static List<Feature> getPremiumFeatures() {
        return CollectionUtils.copyList(premiumFeatures);
    }

    public static List<Feature> getProFeatures() {
        return CollectionUtils.copyList(proFeatures);
    }

    /**
     * Returns null when the key is not in the chosen map. A null serviceLevel throws
     * NullPointerException at the switch.
     */
    public static Feature getFeature(ServiceLevel serviceLevel, String feature) {
        Feature featureObject;

        switch (serviceLevel) {

            case PLUS:
                featureObject = plusFeatureMap.get(feature);
                break;
            case PREMIUM:
                featureObject = premiumFeatureMap.get(feature);
                break;
            // Basic, Pro, Business and any other level all read the Basic map.
            default:
                featureObject = basicFeatureMap.get(feature);
                break;
        }

        return featureObject;
    }

    /**
     * @param selectedTier The tier that the user selected when the dialog appeared.
     * @param feature      The feature that was passed to the dialog
     * @return The ServiceLevel to suggest for the passed feature.
     */
    public static ServiceLevel getLowestTierSupportingFeature(ServiceLevel selectedTier, String feature) {
        // A non-Basic selection always gets the current tier, whatever the feature is.
        if (selectedTier != ServiceLevel.BASIC) {
            return DisplayUtil.getCurrentTier();
        }
        // Features in the Premium list get the default upgrade level
        if (isFeatureInFeatureListForServiceLevel(getPremiumFeatures(), feature)) {
            // For example, EMAIL is in both lists, so a Basic selection with EMAIL returns the
            // current tier rather than PLUS.
            return DisplayUtil.getCurrentTier();
        }
        // Otherwise suggest Plus if the feature exists there
        return isPlusFeature(feature) ? ServiceLevel.PLUS : DisplayUtil.getCurrentTier();
    }

    /**
     * Unlike tierColors, this resolves the color through the app context, so it returns an ARGB
     * value, not a resource id.
     */
    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        int color;

        switch (serviceLevel) {
            case PLUS:
                color = ContextCompat.getColor(Evernote.getAppContext(), R.color.plus_tier_blue);
                break;
            case PREMIUM:
            // Business shares the Premium color.
            case BUSINESS:
                color = ContextCompat.getColor(Evernote.getAppContext(), R.color.premium_tier_green);
                break;
            case PRO:
                color = ContextCompat.getColor(Evernote.getAppContext(), R.color.pro_tier_ship_gray);
                break;
            // Basic and any level without its own case get the gray.
            default:
                color = ContextCompat.getColor(Evernote.getAppContext(), R.color.basic_tier_gray);
                break;
        }

        return color;
    }

    /**
     * A null or empty key returns false with a warning. Otherwise it scans the list in order and
     * stops at the first equal key.
     */
    private static boolean isFeatureInFeatureListForServiceLevel(List<Feature> list, String feature) {
        if (TextUtils.isEmpty(feature)) {
            LOG.logWarn("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false", null);
            return false;
        }
        Iterator<Feature> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().key.equals(feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the Plus list, so a key that exists only in Premium or Pro returns false.
     */
    public static boolean isPlusFeature(String feature) {
        return isFeatureInFeatureListForServiceLevel(getPlusFeatures(), feature);
    }

    /**
     * Answers only for Basic, Plus and Premium, and logs and returns false on a null level or an
     * empty key.
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel service, String feature) {
        if (service == null) {
            LOG.logWarn("serviceLevelContainsFeature - serviceLevel is null; returning false", null);
            return false;
        }
        if (TextUtils.isEmpty(feature)) {
            LOG.logWarn("serviceLevelContainsFeature - featureClass is emptying; returning false", null);
            return false;
        }
        // The Basic answer depends on the simplify flag. With the default value, keys such as
        // CLIPPER or SHARE are not in the Basic list.
        if (service == ServiceLevel.BASIC) {
            return isFeatureInFeatureListForServiceLevel(getBasicFeatures(), feature);
        }

        if (service == ServiceLevel.PLUS) {
            return isPlusFeature(feature);
        }

        if (service == ServiceLevel.PREMIUM) {
            return isFeatureInFeatureListForServiceLevel(getPremiumFeatures(), feature);
        }

        // Pro, Business and every other level return false here, even though Pro has its own list,
        // so getUpsellFeatures keeps the default order for them.
        return false;

    }
}
