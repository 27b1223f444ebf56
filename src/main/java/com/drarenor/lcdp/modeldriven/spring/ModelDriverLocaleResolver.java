/*
 * Resolves the request locale for model-driven calls from headers, in a fixed priority: the lang
 * field of the JSON digi-host header, then the locale header, then digi-locale, then the first
 * range of digi-accept-language, and finally the servlet request's own locale. Changing the locale
 * afterwards is refused, so the locale is derived from the request on each call.
 */
package com.drarenor.lcdp.modeldriven.spring;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.resource.DWResourceBundleUtils;
import com.drarenor.app.resource.spring.DWLocaleResolver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * modeldriver 切 locale 的相關邏輯層
 */
public class ModelDriverLocaleResolver extends DWLocaleResolver {

    /**
     * 由前端設定的客戶語系值判斷來得到適當的 locale
     * @param request HttpServletRequest
     * @return Locale
     */
    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        String digiHostString = request.getHeader("digi-host");
        Gson gson = DWGsonProvider.getGson();
        Map<String, Object> digiHost = null;
        try {
            digiHost = gson.fromJson(digiHostString, Map.class);
        } catch (JsonParseException e) {
            digiHost = null;
        }

        // MapUtils accepts a null map and returns the default, so an absent or unparseable header
        // also gives a null lang.
        String lang = MapUtils.getString(digiHost, "lang", null);
        if(lang == null) {
            String localeString = request.getHeader("locale");
            if(localeString == null){
                //向下相容 加上 digi-locale格式
                localeString = request.getHeader("digi-locale");
            }
            // With neither locale header present, try digi-accept-language before the container's
            // Accept-Language based locale.
            if(localeString == null) {
                // Falls back to the digi-accept-language header
                Locale digiAcceptLanguageLocale = getDigiAcceptLangueLocaleForModelDriven(request);
                if (digiAcceptLanguageLocale != null) {
                    return digiAcceptLanguageLocale;
                }
                return request.getLocale();
            } else {
                return DWResourceBundleUtils.getLocale(localeString);
            }
        }

        //轉換對照
        switch(lang) {
            // Only three lang values are accepted: "en" becomes "en_US", the two Chinese codes
            // pass through unchanged, and anything else, such as "ja", returns the request's own
            // locale without consulting the locale headers.
            case "en":
                lang = "en_US";
                break;
            case "zh_TW":
                lang = "zh_TW";
            break;
            case "zh_CN":
                lang = "zh_CN";
            break;
            default:
                return request.getLocale();
        }

        return DWResourceBundleUtils.getLocale(lang);
    }
    

    /**
     * Extracts the locale from the digi-accept-language header for model driven apis
     * @param request HttpServletRequest
     * @return Locale
     */
    private Locale getDigiAcceptLangueLocaleForModelDriven(HttpServletRequest request) {
        Locale result = null;
        // Returns null rather than a default when the header is missing, malformed or yields no
        // ranges, so the caller moves on to request.getLocale().
        String digiAcceptLanguage = request.getHeader("digi-accept-language");
        if (digiAcceptLanguage != null) {
            List<Locale.LanguageRange> languageRanges;
            try {
                // LanguageRange.parse orders ranges by descending weight, so for "fr;q=0.5, de"
                // the first entry is de.
                languageRanges = Locale.LanguageRange.parse(digiAcceptLanguage);
            } catch (IllegalArgumentException e) {
                return result;
            }
            if (CollectionUtils.isNotEmpty(languageRanges)) {
                Locale.LanguageRange firstRange = languageRanges.get(0);
                String range = firstRange.getRange();
                return Locale.forLanguageTag(range);
            }
        }
        return result;
    }

    /**
     * 不提供 setLocale 方法
     * @param request HttpServletRequest
     * @param response HttpServletResponse        
     * @param locale Locale        
     */
    @Override
    public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
        // Always throws, because the locale is rebuilt from the request headers on every call and
        // cannot be stored.
        throw new UnsupportedOperationException("Cannot change locale - use a different locale resolution strategy");
    }
}
