/*
 * Static helpers for the voice-assistant setup screens. They build the main and additional
 * language lists, check for and launch the companion app or open its store page, and map build
 * flags to a version number. They also pick per-device drawables and animations. Every lookup goes
 * through the shared WAApplication.instance, so that instance must exist before any method here
 * runs. The two image-applying methods first call this class's success-image and animation-id
 * lookups, and only then touch the ImageViews they are given.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

import config.AppConfig;

/**
 * Declared abstract and holding only static members, so it is used without creating instances.
 */
public abstract class AmazonAlexaHelper {
	
    /**
     * Returns the languages offered for setup. When both single-language flags are on, the list
     * holds only en-US. Otherwise the fixed comma-separated literal is split into its seven codes,
     * and each is trimmed and wrapped in an AlexaLanItem. List order is kept, so en-US is first.
     */
    public static List getAlexaLanguages() {
        List alexa_languages = new ArrayList();
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        if(AppConfig.alexaSingleLanguage && AppConfig.alexaEnglishUsOnly){
        	alexa_languages.add(new AlexaLanItem("en-US"));
        	return alexa_languages;
        }
        
        String lans = "en-US,en-GB,de-DE,en-AU,fr-FR,it-IT,es-ES";
        
        String[] alexa_lans = lans.split(",");
        if(alexa_lans != null && alexa_lans.length != 0){
            for(int i = 0; i < alexa_lans.length; i++){
            	// Trimming keeps each code exact even if spaces are placed after the commas in the
            	// literal.
            	AlexaLanItem alexaLanItem = toAlexaLanItem(alexa_lans[i].trim());
            	if(alexaLanItem != null){
            		alexa_languages.add(alexaLanItem);
            	}
            }
        }else{
        	alexa_languages.add(new AlexaLanItem("en-US"));
        	alexa_languages.add(new AlexaLanItem("en-GB"));
        	alexa_languages.add(new AlexaLanItem("de-DE"));
        }
			
        return alexa_languages;
    }
    
    /**
     * Builds the same seven-code list as getAlexaLanguages, but without the single-language
     * shortcut and without trimming, so each entry is used exactly as split from the literal.
     */
    public static List getAlexaLanguagesForLocale(String locale_lan) {
        List alexa_languages = new ArrayList();
        String lans = "en-US,en-GB,de-DE,en-AU,fr-FR,it-IT,es-ES";
        String[] alexa_lans = lans.split(",");
        if(alexa_lans != null && alexa_lans.length != 0){
            for(int i = 0; i < alexa_lans.length; i++){
            	AlexaLanItem alexaLanItem = toAlexaLanItem(alexa_lans[i]);
            	if(alexaLanItem != null){
            		alexa_languages.add(alexaLanItem);	
            	}
            }
        }else{
        	alexa_languages.add(new AlexaLanItem("en-US"));
        	alexa_languages.add(new AlexaLanItem("en-GB"));
        	alexa_languages.add(new AlexaLanItem("de-DE"));
        }
			
        return alexa_languages;
    }
    
    /**
     * Returns the additional language choices, rebuilt on every call, in the order they are added.
     * Entry 0 comes from the three-argument constructor with two localized strings and the value
     * 2. Every later entry pairs a language code with a two-letter region code. So one language
     * appears for many regions (en-US for most), and one region can appear with several languages
     * (CH with four).
     */
    public static List getOtherLanguageItems() {
    	List other_items = new ArrayList();
    	other_items.add(new AlexaLanItem(ResourceUtils.getString("alexa_Other_Languages"), ResourceUtils.getString("NewDeviceList___These_languages_are_not_fully_supported_in_your_country_and_may_result_in_some_Alexa_functions_bei"), 2) );
		other_items.add(new AlexaLanItem("en-GB", "NL") );
		other_items.add(new AlexaLanItem("es-US", "CO") );
		other_items.add(new AlexaLanItem("en-US", "SE") );
		other_items.add(new AlexaLanItem("en-US", "PL") );
		other_items.add(new AlexaLanItem("es-US", "CL") );
		other_items.add(new AlexaLanItem("es-US", "AR") );
		other_items.add(new AlexaLanItem("es-US", "CR") );
		other_items.add(new AlexaLanItem("es-US", "PE") );
		other_items.add(new AlexaLanItem("en-US", "BE") );
		other_items.add(new AlexaLanItem("fr-FR", "BE") );
		other_items.add(new AlexaLanItem("de-DE", "CH") );
		other_items.add(new AlexaLanItem("en-US", "CH") );
		other_items.add(new AlexaLanItem("it-IT", "CH") );
		other_items.add(new AlexaLanItem("fr-FR", "CH") );
		other_items.add(new AlexaLanItem("en-US", "SG") );
		other_items.add(new AlexaLanItem("en-US", "TR") );
		other_items.add(new AlexaLanItem("en-US", "DK") );
		other_items.add(new AlexaLanItem("en-US", "NO") );
		other_items.add(new AlexaLanItem("en-US", "AE") );
		other_items.add(new AlexaLanItem("en-US", "KR") );
		other_items.add(new AlexaLanItem("en-US", "MY") );
		other_items.add(new AlexaLanItem("en-US", "ID") );
		other_items.add(new AlexaLanItem("en-US", "PH") );
		other_items.add(new AlexaLanItem("en-US", "FI") );
		other_items.add(new AlexaLanItem("de-DE", "LU") );
		other_items.add(new AlexaLanItem("en-US", "LU") );
		other_items.add(new AlexaLanItem("fr-FR", "LU") );
		other_items.add(new AlexaLanItem("en-US", "PT") );
		other_items.add(new AlexaLanItem("en-US", "SA") );
		other_items.add(new AlexaLanItem("en-US", "TH") );
		other_items.add(new AlexaLanItem("es-US", "DO") );
		other_items.add(new AlexaLanItem("es-US", "EC") );
		other_items.add(new AlexaLanItem("en-US", "HK") );
		other_items.add(new AlexaLanItem("en-US", "ZA") );
		other_items.add(new AlexaLanItem("en-US", "TW") );
		other_items.add(new AlexaLanItem("es-US", "PR") );   
    	
    	return other_items;
    }
    
	/**
	 * Wraps one language code in a new AlexaLanItem for the list builders above.
	 */
	private static AlexaLanItem toAlexaLanItem(String str){
    	AlexaLanItem item = new AlexaLanItem(str);
    	return item;
    }
    

    
    /**
     * Asks the package manager for a launch intent for the companion app package. A non-null
     * intent means that app is installed and launchable, and the method returns true. With
     * isLaunch false or a null activity, it only reports availability and starts nothing. The
     * application context is used for the lookup, so it works without an activity.
     */
    public static boolean launchAlexaApp(Activity activity, boolean isLaunch){
    	Context context = WAApplication.instance.getApplicationContext();
        PackageManager pm = context.getPackageManager();   
        Intent intent = pm.getLaunchIntentForPackage("com.amazon.dee.app");
        if(intent != null) {
        	if(isLaunch && activity != null){
        		activity.startActivity(intent); 
        	}
        	return true;
        }
        return false;
    }
    
    /**
     * Opens the companion app's store page with an ACTION_VIEW intent on its https URL, for
     * whichever installed app handles that link. A null activity makes this a no-op.
     */
    public static void openAlexaStorePage(Activity activity) {
    	if (activity == null) return;
    	
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");   
        intent.setData(content_url);
        activity.startActivity(intent);
    }


    /**
     * Maps the configuration flags to a version number, checked in order so full mode wins over
     * basic mode. Full and dual on gives 3, and full on with dual off gives 4. Basic and dual on
     * gives 1, and basic alone gives 2. All three flags off also reaches the last check and gives
     * 2. Only dual on with neither full nor basic returns 0.
     */
    public static int getAlexaVersion(DeviceItem deviceItem){
    	if(AppConfig.alexaFullMode && AppConfig.alexaDualMode) return 3;
    	if(AppConfig.alexaFullMode) return 4;
    	if(AppConfig.alexaBasicMode && AppConfig.alexaDualMode) return 1;
    	if(AppConfig.alexaBasicMode) return 2;
    	if(!AppConfig.alexaDualMode) return 2; 
		return 0;
    }
    
    
    /**
     * Loads the first success image by resource name; the name is set only when a device is given.
     */
    public static Drawable getSuccessImage1(DeviceItem d){
    	String name = "";
    	if(d != null){
    		name = "sourcemanage_alexa_success_01";
    	}
    	return ResourceUtils.getDrawable(WAApplication.instance, 0, name);
    }
    
    /**
     * Same lookup as getSuccessImage1, for the second success image.
     */
    public static Drawable getSuccessImage2(DeviceItem d){
    	String name = "";
    	if(d != null){
    		name = "sourcemanage_alexa_success_02";
    	}
    	return ResourceUtils.getDrawable(WAApplication.instance, 0, name);
    }
    
    /**
     * Same lookup as getSuccessImage1, for the third success image.
     */
    public static Drawable getSuccessImage3(DeviceItem d){
    	String name = "";
    	if(d != null){
    		name = "sourcemanage_alexa_success_03";
    	}
    	return ResourceUtils.getDrawable(WAApplication.instance, 0,name);
    }

    /**
     * Chooses the setup background drawable for a device. Branches are tested top to bottom and
     * the first match wins, so a project matched by an earlier check never reaches later ones.
     * Family checks read devStatus.project, while prefix checks read device.project. startsWith is
     * case-sensitive, so DIDA and DiDa_PRO are separate branches. Returns 0 for a null device,
     * when nothing matches, or when the named drawable is absent.
     */
    public static int getAlexaBackgroundResId(DeviceItem device){
    	int resid = 0;
    	if(device == null){
			return 0;
        }
		
    	if(DeviceProperty.ProjectFamilyC.matches(device.devStatus.project)){
    		resid = getDrawableResId("alexa_bush_31326");
        }else if(DeviceProperty.ProjectFamilyE.isKameleon(device.devStatus.project)){
        	resid = getDrawableResId("alexa_kameleon_001");
        }else if(DeviceProperty.ProjectFamilyE.isChoros(device.devStatus.project)){
        	resid = getDrawableResId("alexa_choros_001");
        }else if(device.project.startsWith("808XL")){
        	resid = getDrawableResId("alexa_anim_far_1");
        }else if(device.project.startsWith("Zolo_Halo")){
           	resid = getDrawableResId("alexa_far_02");
        }else if(device.project.startsWith("Wood_Rhythm")){
           	resid = getDrawableResId("alexa_anim_far_1");
        }else if(device.project.startsWith("SWF2001")){
           	resid = getDrawableResId("alexa_anim_far_swf2001");
        }else if(device.project.startsWith("SWF1004")){
           	resid = getDrawableResId("alexa_anim_far_swf1004");
        }else if(device.project.startsWith("SWF3001")){
           	resid = getDrawableResId("alexa_anim_far_swf3001");
        }else if(device.project.startsWith("SWF4001")){
           	resid = getDrawableResId("alexa_anim_far_swf4001");
        }else if(DeviceProperty.ProjectFamilyD.isSp5575(device.devStatus.project)){
        	resid = getDrawableResId("amazon_alexa_001_sp5575");
        }else if(DeviceProperty.ProjectFamilyD.isSb3728(device.devStatus.project)){
        	resid = getDrawableResId("amazon_alexa_001_sb3728");
        }else if(device.project.startsWith("CAW-12150")){
           	resid = getDrawableResId("amazon_alexa_387");
        }else if(device.project.startsWith("IKBFV378")){
           	resid = getDrawableResId("amazon_alexa_378");
        }else if(device.project.startsWith("QAS-400")){
        	resid = getDrawableResId("amazon_alexa_qas400");
        }else if(device.project.startsWith("ZX1708") || device.project.startsWith("ZX-1708")){
        	resid = getDrawableResId("amazon_alexa_qas800");
        }else if(device.project.startsWith("WA703")){
        	resid = getDrawableResId("amazon_alexa_qas100");
        }else if(device.project.startsWith("HCN_BWD03")){
        	resid = getDrawableResId("amazon_alexa_vs01");
        }else if(device.project.startsWith("PWF1002")){
        	resid = getDrawableResId("alexa_anim_pwf1002");
        }else if(device.project.startsWith("Majority_Darwin")){
        	resid = getDrawableResId("alexa_anim_wa704");
        }else if(device.project.startsWith("WA725D")){
        	resid = getDrawableResId("alexa_anim_wa725d");
        }else if(device.project.startsWith("MET8040")){
        	resid = getDrawableResId("alexa_gif_icwfv428b");
        }else if(device.project.startsWith("MD-3119")){
        	resid = getDrawableResId("alexa_gif_md3119");
        }else if(device.project.startsWith("DIDA")){
        	resid = getDrawableResId("alexa_gif_dida");
        }else if(device.project.startsWith("DiDa_PRO")){
        	resid = getDrawableResId("alexa_gif_didapro");
        }
        else if(AppConfig.productInfoEnabled && AppConfig.productInfoAlexaGif && ProductInfo.hasSpeakerListFile()){
        	resid = getDrawableResId(ProductInfo.getAlexaGif(device));
        }
		return resid;
    }
    
    /**
     * Resolves a drawable by name at runtime; getIdentifier returns 0 when no such drawable
     * exists, and callers treat 0 as no image.
     */
    private static int getDrawableResId(String resName){
    	int resid = WAApplication.instance.getResources().getIdentifier(resName, "drawable", WAApplication.instance.getPackageName());
    	return resid;
    }
    
    /**
     * Shows only the first success image. If it loads, the second and third views are hidden and
     * the first gets the drawable. If it is null, none of the three views is changed.
     */
    public static void showSingleImage(DeviceItem d, ImageView img1, ImageView img2, ImageView img3){
    	Drawable drawable = AmazonAlexaHelper.getSuccessImage1(d);
    	if(drawable == null){
    		return;
    	}else{
    		img2.setVisibility(View.GONE);
    		img3.setVisibility(View.GONE);
        	img1.setImageDrawable(drawable);
    	}
    }
    
    
    /**
     * Fills the three views only when all three success images load; a single null drawable leaves
     * every view untouched. The second view then gets the finger animation and the third the alpha
     * animation. Both start only when both ids resolved above 0, so neither plays alone.
     */
    public static void applySuccessImages(DeviceItem d, ImageView img1, ImageView img2, ImageView img3) {
    	Drawable drawable1 = AmazonAlexaHelper.getSuccessImage1(d);
    	Drawable drawable2 = AmazonAlexaHelper.getSuccessImage2(d);
    	Drawable drawable3 = AmazonAlexaHelper.getSuccessImage3(d);
    	if(drawable1 == null || drawable2 == null || drawable3 == null){
    		return; 
    	}else{
        	img1.setImageDrawable(drawable1);
        	img2.setImageDrawable(drawable2);
            img3.setImageDrawable(drawable3);
            
        	int resID_fingder = getFingerAnimResId(d);
        	int resID_alpha = getAlphaAnimResId(d);
        	if(resID_fingder > 0 && resID_alpha > 0){
        		Animation animation_fingder = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), resID_fingder);
        		Animation animation_alpha= AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), resID_alpha);
        		img2.startAnimation(animation_fingder);
        		img3.startAnimation(animation_alpha);
        	}
    	}
    	return;
    }
    
    /**
     * Resolves the finger animation id by name; the name is set only for a non-null device, and
     * getIdentifier gives 0 when the resource is absent.
     */
    public static int getFingerAnimResId(DeviceItem d){
    	String name = "";
    	if(d != null){
    		name = "anim_img_finger";
    	}
    	int resid = WAApplication.instance.getResources().getIdentifier(name, "anim", WAApplication.instance.getPackageName());
		return resid;
    }
    
    /**
     * Same lookup as getFingerAnimResId, for the anim_img_alpha resource.
     */
    public static int getAlphaAnimResId(DeviceItem d){
    	String name = "";
    	if(d != null){
    		name = "anim_img_alpha";
    	}
    	int resid = WAApplication.instance.getResources().getIdentifier(name, "anim", WAApplication.instance.getPackageName());
		return resid;
    }
}
