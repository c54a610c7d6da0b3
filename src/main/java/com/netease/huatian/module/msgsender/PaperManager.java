/*
 * Builds and caches the list of paper items (stationery) for the message sender and answers
 * questions about tab access, page counts and display state. loadNames fills the static name, id
 * and description arrays from string-array resources on first use, and reloads only the
 * descriptions when the VIP state changes. buildPaperItems merges those arrays with the
 * per-position drawable arrays below into PaperItem objects and resolves each item's image paths
 * through PaperTask.getPaperPaths. The result is held in paperItems. restorePaperItems reads a
 * serialized copy keyed by session token when the saved version code matches the app's, and
 * otherwise rebuilds it; savePaperItems writes the copy and records the version. getInstance hands
 * out one shared object, created on first call.
 */
package com.netease.huatian.module.msgsender;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.conversation.MessagePaperList;
import com.netease.huatian.module.conversation.PaperItem;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 信纸业务管理逻辑, 负责界面显示业务
 *
 */
public class PaperManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PaperManager instance;

    /**
     * 表情索引
     */
    public static int[] imageIds = {
            R.drawable.expression_tab1_image,
            R.drawable.expression_tab1_image,
            R.drawable.expression_tab2_image,
            R.drawable.expression_tab8_image,
            R.drawable.expression_tab9_image,
            R.drawable.expression_tab10_image,
            R.drawable.expression_tab11_image,
            R.drawable.expression_tab12_image,
            R.drawable.expression_tab13_image,
            R.drawable.expression_tab7_image,
            R.drawable.expression_tab3_image,
            R.drawable.expression_tab4_image,
            R.drawable.expression_tab5_image };

    /**
     * One flag per position, like imageIds: true gives items the ".png" suffix and false gives
     * ".gif".
     */
    public static boolean[] usePngFlags = {true,true,false,false,false,false,false,false,false,true,true,true,true};

	/**
	 * Each paper's files sit under this prefix at prefix + id + "/" + id + "/".
	 */
	public static final String paperDirPrefix= Constant.tempDirPath;
	
	/**
	 * These static arrays are filled by loadNames; vipUnlocked records the VIP state under which
	 * paperDescripts was last loaded.
	 */
	private static String[] paperNames;
	private static String[] paperIds;
	private static String[] paperDescripts;
	private static boolean vipUnlocked;
	private Context context;
	
	private int[] normalTabRes={R.drawable.expression_tab1_normal,R.drawable.expression_tab2_normal,R.drawable.expression_tab3_normal,
			R.drawable.expression_tab8_normal,R.drawable.expression_tab9_normal,R.drawable.expression_tab10_normal,
			R.drawable.expression_tab11_normal,R.drawable.expression_tab12_normal,R.drawable.expression_tab13_normal,
			R.drawable.expression_tab7_normal,R.drawable.expression_tab4_normal,R.drawable.expression_tab5_normal,
			R.drawable.expression_tab6_normal};
	private int[] pressTabRes={R.drawable.expression_tab1_press,R.drawable.expression_tab2_press,R.drawable.expression_tab3_press,
			R.drawable.expression_tab8_press,R.drawable.expression_tab9_press,R.drawable.expression_tab10_press,
			R.drawable.expression_tab11_press,R.drawable.expression_tab12_press,R.drawable.expression_tab13_press,
			R.drawable.expression_tab7_press,R.drawable.expression_tab4_press,R.drawable.expression_tab5_press,
			R.drawable.expression_tab6_press};
	/**
	 * Preview drawable per position; as in imageIds, positions 0 and 1 share one image.
	 */
	private int[] previewImageRes={R.drawable.expression_tab1_overview,R.drawable.expression_tab1_overview,R.drawable.expression_tab2_overview,
			R.drawable.expression_tab8_overview,R.drawable.expression_tab9_overview,R.drawable.expression_tab10_overview,
			R.drawable.expression_tab11_overview,R.drawable.expression_tab12_overview,R.drawable.expression_tab13_overview,
			R.drawable.expression_tab7_overview,R.drawable.expression_tab3_overview,R.drawable.expression_tab4_overview,
			R.drawable.expression_tab5_overview};
		
	/**
	 * Returns PAPER_ROOT_PATH + "PaperResult/clipboard." + fileName, so a fileName of
	 * "paper_list_save_nameT" gives ".../PaperResult/clipboard.paper_list_save_nameT".
	 */
	private String getResultFilePath(Context context, String fileName) {

		File dir = new File(MessageSender.PAPER_ROOT_PATH + "PaperResult"); //$NON-NLS-1$
		// mkdir creates only the last directory level, so PAPER_ROOT_PATH must already exist for
		// this to succeed.
		if (!dir.exists()) {
			dir.mkdir();
		}
		File out = new File(dir, "clipboard." + fileName); //$NON-NLS-1$
        return out.getAbsolutePath();
    }
	
	/**
	 * Null means not yet built or cleared by reset; setPaperItems replaces null with a freshly
	 * built list.
	 */
	private List<PaperItem> paperItems = null;
	
	/**
	 * Makes one item per entry of paperIds; every parallel array is read at index i, so each needs
	 * at least as many entries as paper_ids.
	 */
	private List<PaperItem> buildPaperItems(){
		// Ensures the static arrays exist and the descriptions match the current VIP state before
		// they are copied into items.
		loadNames();
		Context context=AppUtil.getApplication();		
		List<PaperItem> paperItems=new ArrayList<PaperItem>();
		int size=paperIds.length;
		PaperItem paperItem;
		int paperItemName;
		String paperId;
		String dirPath;
		for (int i = 0; i < size; i++) {
			paperItem=new PaperItem();
			paperItem.setIndex(i);
			paperItem.setId(paperIds[i]);
			paperItem.setName(paperNames[i]);
			paperItem.setDetail(paperDescripts[i]);
			paperItem.setImageId(imageIds[i]);
			paperItem.setNormaTabRes(normalTabRes[i]);
			paperItem.setPressTabRes(pressTabRes[i]);
			paperItem.setPreviewImageId(previewImageRes[i]);
			if(usePngFlags[i]){
				paperItem.setSuffix(".png");
			}else{
				paperItem.setSuffix(".gif");
			}
			// Position 0 and any position above 12 map to 0, so those items get no name array and
			// no item path list.
			paperItemName=getPaperArrayRes(i);
			paperItem.setPaperItemName(paperItemName);
			if(paperItemName!=0){
				paperItem.setArray(context.getResources().getStringArray(paperItemName));
				paperId=paperIds[i];
				// For an id "p1" this gives prefix + "p1/p1", and item paths are looked up under
				// prefix + "p1/p1/".
				dirPath = paperDirPrefix+ paperId +"/"+ paperId;
				paperItem.setItemList(PaperTask.getPaperPaths(dirPath+"/",paperItem.getSuffix(),paperItemName,context));
			}
			paperItems.add(paperItem);
		}
		return paperItems;		
	}
	
	
	/**
	 * Maps positions 1 to 12 to the string-array resource listing that paper's item names; any
	 * other position yields 0.
	 */
	private int getPaperArrayRes(int resIndex){
		int paperItemName=0;
		switch (resIndex) {
		case 1:
			paperItemName=R.array.xxy;
			break;
		case 2:
			paperItemName=R.array.zy;
			break;
		case 3:
			paperItemName=R.array.chunk;
			break;
		case 4:
			paperItemName=R.array.hmjz;
			break;
		case 5:
			paperItemName=R.array.ajks;
			break;
		case 6:
			paperItemName=R.array.ajdq;
			break;
		case 7:
			paperItemName=R.array.xxykx;
			break;
		case 8:
			paperItemName=R.array.xxyqx;
			break;
		case 9:
			paperItemName=R.array.nn;
			break;
		case 10:
			paperItemName=R.array.ajmd;
			break;
		case 11:
			paperItemName=R.array.lt;
			break;
		case 12:
			paperItemName=R.array.zdz;
			break;
		default:
			break;
		}
		return paperItemName;
	}
	
	/**
	 * Same position mapping as getPaperArrayRes but to raw resources; positions outside 1 to 12
	 * yield 0.
	 */
	public int getPaperRawRes(int resIndex){
		int rawRes=0;
		switch (resIndex) {
		case 1:
			rawRes=R.raw.yxx;
			break;
		case 2:
			rawRes=R.raw.zxd;
			break;
		case 3:
			rawRes=R.raw.chunk;
			break;
		case 4:
			rawRes=R.raw.hmjz;
			break;
		case 5:
			rawRes=R.raw.ajks;
			break;
		case 6:
			rawRes=R.raw.ajdq;
			break;
		case 7:
			rawRes=R.raw.xxykx;
			break;
		case 8:
			rawRes=R.raw.xxyqx;
			break;
		case 9:
			rawRes=R.raw.nn;
			break;
		case 10:
			rawRes=R.raw.ajmd;
			break;
		case 11:
			rawRes=R.raw.lt;
			break;
		case 12:
			rawRes=R.raw.zdz;
			break;
		default:
			break;
		}
		return rawRes;
	}

	/**
	 * Positions 1, 2 and 3 are type 1; every other index, including 0 and negatives, is type 2.
	 */
	public int getPaperType(int index){
		if(index!=1&&index!=2&&index!=3){
			return 2;
		}
		return 1;
	}

	public static PaperManager getInstance() {
		if(instance == null){
			instance = new PaperManager();
		}
		return instance;
	}
	
	/**
	 * Calls loadNames first, so the ids are read from resources if this is the first use.
	 */
	public static  String[] getPaperIds() {
		loadNames();
		return paperIds;
	}
	
	private int getAppVersion(){
		return Env.getVersionCode();
	}

	/**
	 * Names and ids are read once, guarded by paperIds being null. Later calls only re-check VIP
	 * state: if a user goes from type 0 to a VIP type, vipUnlocked flips from false to true and
	 * the descriptions are reloaded.
	 */
	public static void loadNames() {
		if (paperIds == null) {
			Context context=AppUtil.getApplication();
			paperNames = context.getResources().getStringArray(R.array.paper_names);
			paperIds = context.getResources().getStringArray(R.array.paper_ids);
			// Any VIP type other than 0 counts as unlocked.
			vipUnlocked=VipUtils.getVipType()==0?false:true;
			loadDescripts();
		}else{
			boolean vip=VipUtils.getVipType()==0?false:true;
			if(vipUnlocked!=vip){
				vipUnlocked=vip;
				loadDescripts();
			}
		}

		return;
	}
	
	
	/**
	 * When unlocked, positions 4 to 12 are overwritten with one shared VIP description, so the
	 * paper_descripts array must have at least 13 entries.
	 */
	private static void loadDescripts(){
		if(vipUnlocked){
			paperDescripts = ResUtil.getResources().getStringArray(R.array.paper_descripts);
			String str=ResUtil.getString(R.string.vip_paper_descript);
			paperDescripts[4]=str;
			paperDescripts[5]=str;
			paperDescripts[6]=str;
			paperDescripts[7]=str;
			paperDescripts[8]=str;
			paperDescripts[9]=str;
			paperDescripts[10]=str;
			paperDescripts[11]=str;
			paperDescripts[12]=str;
		}else{
			paperDescripts = ResUtil.getResources().getStringArray(R.array.paper_descripts);
		}

	}

	/**
	 * Tab 1 is always usable, tab 2 only for VIP types 7 and 8, and any other tab never.
	 */
	public boolean canUseTab(int tab) {
		if(tab==1){
			return true;
		}else if(tab==2){
			int vip = VipUtils.getVipType();
			return vip == 7 || vip == 8;
		}
		return false;
	}
	
	public List<PaperItem> getPaperItems() {
		return paperItems;
	}
	
	/**
	 * In SHOW state the count is size divided by 8, rounded up: size 17 gives 2 + 1 = 3 pages,
	 * size 16 gives 2 and size 0 gives 0. Every other state returns 2.
	 */
	public int getPageCount(PaperExpressionPageAdapter.State state,int paperType,int size) {
		int page = 2;
		if (state == PaperExpressionPageAdapter.State.SHOW) {
			int num = size / 8;
			int last = size % 8 == 0 ? 0 : 1;
			page = num + last;
		}
		return page;
	}

	/**
	 * Tab 1 gets the free title; any other value gets the VIP title.
	 */
	public String getTabTitle(int tab){
		if(tab==1){
			return ResUtil.getString(R.string.free_paper);
		}else{
			return ResUtil.getString(R.string.vip_paperr);
		}
	}
	
	/**
	 * Tab 2 shows UNDOWN for a user without VIP type 7 or 8 whose paper is not downloaded; in
	 * every other case isShow decides. For example, tab 2, VIP type 0, downloaded and isShow true
	 * gives SHOW.
	 */
	public PaperExpressionPageAdapter.State getState(Boolean isdownloaded,Boolean isShow,int tab) {
        PaperExpressionPageAdapter.State state = PaperExpressionPageAdapter.State.SHOW;
        // The VIP type is only read for tab 2, since the UNDOWN shortcut below applies only there.
        int vipType = tab == 2 ? VipUtils.getVipType() : 0;
        if (tab == 2
                && (!(vipType == 7 ||  vipType == 8) && !isdownloaded)) {
            state = PaperExpressionPageAdapter.State.UNDOWN;
        }else{
            if(isShow){
                state = PaperExpressionPageAdapter.State.SHOW;
            }else{
                state = PaperExpressionPageAdapter.State.UNDOWN;
            }
        }
        return state;
    }
	
	/**
	 * Does nothing once a list is cached. The serialized file is read only when the version code
	 * saved by savePaperItems equals the running app version, so a list saved by a different
	 * version is ignored and rebuilt.
	 */
	public void restorePaperItems(){
		if(paperItems!=null){
			return;
		}
		int versionCode = PrefHelper.getInt2("versionCode", 0);
		MessagePaperList messList = null;
		if (getAppVersion() == versionCode) {
			messList = (MessagePaperList) FileUtil
					.readObject(getResultFilePath(context,
							"paper_list_save_name" + Utils.getSessionToken()));
		}
		
		// A missing or unreadable file leaves messList null, and setPaperItems(null) then builds
		// the list from resources.
		if (messList != null) {
			setPaperItems(messList.getList());
		} else {
			setPaperItems(null);
		}
	}
	
	/**
	 * True when paperId equals any id at positions 2 to 8, so paperIds needs at least 9 entries.
	 */
	public boolean matchesVipPaper(String paperId){
		loadNames();
		String zy=paperIds[2];
		String chunk=paperIds[3];
		String hmjz=paperIds[4];
		String ajks=paperIds[5];
		String ajdq=paperIds[6];
		String xxykx=paperIds[7];
		String xxyqx=paperIds[8];
		
		return Utils.isStringEqualSafe(paperId, zy)||Utils.isStringEqualSafe(paperId,chunk)||Utils.isStringEqualSafe(paperId, hmjz)||
				Utils.isStringEqualSafe(paperId, ajks)||Utils.isStringEqualSafe(paperId, ajdq)||
				Utils.isStringEqualSafe(paperId, xxykx)||Utils.isStringEqualSafe(paperId,xxyqx);
	}
	
	/**
	 * Clears the cache so the next restorePaperItems reads the file again or rebuilds.
	 */
	public void reset() {
		paperItems = null;
	}

	/**
	 * Caches the list, serializes it wrapped in a MessagePaperList under a per-session file name,
	 * then stores the version code that restorePaperItems compares against.
	 */
	public void savePaperItems(List<PaperItem> paperListData) {
		paperItems = paperListData;
		MessagePaperList paperMess=new MessagePaperList();
		paperMess.setList(paperItems);
		
		int version = getAppVersion();
		FileUtil.writeObject(getResultFilePath(
				context,
				"paper_list_save_name"
						+ Utils.getSessionToken(context)),paperMess);
		PrefHelper.putInt2("versionCode", version);
	}

	/**
	 * After this call the cache is never null: null input is replaced by a list built from
	 * resources.
	 */
	public void setPaperItems(List<PaperItem> paperItems) {
		this.paperItems = paperItems;
		if(this.paperItems == null){
			this.paperItems = this.buildPaperItems();
		}
	}
}
