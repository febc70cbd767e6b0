/*
 * Builds absolute path strings for the app's files on external storage. Most of these paths sit
 * under one per-user root that getZalneRexFileBasePath derives from the current school and user
 * ids in CommonConfig.INSTANCE. Most getters append fixed folder names from the constants below,
 * plus caller-supplied ids, keys and suffixes, to that root. A few shared paths (the bare zalnerex
 * root, share, crash and camera) leave out the ids, and getDbPath uses a separate databases tree.
 * Most methods only build strings, but a few also create or prepare their directory through
 * FileUtil or java.io.File before returning. The last helpers split and test path strings on "/".
 */
package com.xh.common.fileconfig;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.util.FileUtil;
import com.xh.xhcore.common.util.XHAppUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件路径 封装.
 * 
 * @ClassName: FilePathUtil
 */
public class FilePathUtil {
	/**
	 * Folder for downloaded resources, appended to the per-user root by getDownLoadPath.
	 */
	public static final String DOWNLOADRES = "ztktv4_resource";
	/**
	 * 学海路径名字
	 */
	static final String PATH_ZALNEREX = "zalnerex";
	/**
	 * 数据库目录
	 */
	private static final String PATH_DATABASE = "databases";

	/**
	 * 基本目录
	 */
	private final static String ZALNEREX = "zalnerex";
	/**
	 * BASE is used only by getCameraPath, while FILE_BASE is the segment between the school id and
	 * the package name in the per-user root.
	 */
	private final static String BASE = "Image";
	private final static String FILE_BASE = "filebases";
	/**
	 * 相机目录
	 */
	private final static String CAMERA = "camera";
	/**
	 * 切图目录
	 */
	private final static String CROP = "crop";
	/**
	 * 分享目录
	 */
	private final static String SHARE_DIR = "share";
	/**
	 * The constants from here to CLOUD_BEAN_HANDWRITING are single folder names, joined with
	 * File.separator by the getters below.
	 */
	private static final String ZIP = "zip";
	/**
	 * Root segment shared by every stroke file below, including teacher answers, wenda strokes,
	 * material images, answer strokes and cloud bean handwriting.
	 */
	public static final String STROKES = "ztktv4_strokes";
	public static final String IMG_HANDWRITING_LOCAL = "img_handwriting_local";
	public static final String PAPER_STROKES_LOCAL = "paper_strokes_local";
	public static final String REMARK_STROKES_LOCAL = "remark_strokes_local";
	public static final String DRAFT_HANDWRITING_LOCAL = "draft_handwriting_local";
	private final static String CHOICE = "ztktv4_stu_choice";
	private static final String AUDIO = "ztktv4_audio";
	private final static String NOTE = "note";
	private static final String RECORD = "ztktv4_record";
	// 笔记
	private static final String QUICK_WRITE_NOTE = "quick_write_note";
	private static final String QUICK_WRITE_VIEW_NOTE = "quick_write_view_note";
	private static final String QUICK_WRITE_TEMP_NOTE = "quick_write_temp_note";
	private static final String NIM = "nim";
	//本地缓存图片
	private static final String IMAGE_LOCAL_CACHE = "image_local_cache";

	/**
	 * 作业相机和切图的目录
	 */
	private final static String HOMEWORK_SHOT = "homework_shot";
	/**
	 * 缓存目录
	 */
	private static final String CACHE_FILE = "smartclass_cache";
	/**
	 * Shared by getDownloadQuestionAnswerPath, getWriteQuestionAnswerPath and
	 * getQuestionAnswerFilePath, so their files all land in one question_answer tree.
	 */
	private static final String QUESTION_ANSWER = "ztktv4_question_answer";
	private static final String MICRO_RECORD = "micro_record";
	// 日志目录
	private static final String OPERATION_LOG = "oper_log";
	private static final String CACHE = "cache";
	private static final String IMAGE_SMALL_CLASS = "image_small_class";

	private static final String TEACHER_IMAGE = "teacher_image";
	private static final String WENDA_STROKES = "wenda_strokes";
	private static final String TEACHER_ANSWER = "teacher_answer";
	private static final String TEACHER_COVER = "teacher_cover";
	private static final String MATERIAL_IMAGE = "material_image";
	private static final String BLACK_IMAGE = "black_image";
	private static final String CLOUD_BEAN_HANDWRITING = "cloud_bean_handwriting";
	//崩溃日志
	private static final String CRASH_DIR = "smartclasscrash";
	/**
	 * Root shared by all users and schools. Most other paths in this class extend it with school
	 * id, user id and package segments.
	 */
	public static String getZalneRexPath() {
		File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		return file.getPath() + File.separator + PATH_ZALNEREX;
	}

	/**
	 * 获取文件上传的根目录. 根据用户id学校id做区分 userid:用户id
	 */
	public static String getZalneRexFileBasePath() {
		File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		long userId = CommonConfig.INSTANCE.getUserId();
		long schoolId = CommonConfig.INSTANCE.getSchoolId();
		// Per-user root laid out as <storage>/zalnerex/<schoolId>/filebases/<package>/<userId>. For
		// example, schoolId 12 and userId 345 give .../zalnerex/12/filebases/<package>/345. The ids
		// are read again on every call, so every path built on this one moves with the current
		// user and school.
		String strPath = file.getPath() + File.separator + PATH_ZALNEREX + File.separator + schoolId
				+ File.separator + FILE_BASE + File.separator + XHAppUtil.getPackageName()
				+ File.separator + userId;

		return strPath;

	}

	/**
	 * 获取图片的存在路径
	 */
	public static String getZalneRexImageBasePath() {
		// Repeats the layout of getZalneRexFileBasePath inline rather than calling it, with one
		// extra "image" segment, so a change to the root layout must be made here and in getDbPath
		// as well.
		File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		long userId = CommonConfig.INSTANCE.getUserId();
		long schoolId = CommonConfig.INSTANCE.getSchoolId();
		String strPath = file.getPath() + File.separator + PATH_ZALNEREX + File.separator + schoolId
				+ File.separator + FILE_BASE + File.separator + XHAppUtil.getPackageName()
				+ File.separator + userId + File.separator + "image";

		return strPath;

	}

	/**
	 * 获取分享的存在路径
	 */
	public static String getZalneRexSharePath() {
		// Shared across users and schools, directly under zalnerex.
		File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		String strPath = file.getPath() + File.separator + PATH_ZALNEREX + File.separator + SHARE_DIR;

		return strPath;

	}

	/**
	 * 获取录音存放路径
	 */
	public static String getRecordPath() {
		// Like most getters here, the result has no trailing separator; getAudioPath,
		// getDownLoadPath, getCrashPath, getDbPath, getTempWepPath and the question-answer folder
		// getters do end with one.
		return getZalneRexFileBasePath() + File.separator + RECORD;
	}

	public static String getImageLocalCache() {
		return getZalneRexFileBasePath() + File.separator + IMAGE_LOCAL_CACHE;
	}

	public static String getQuickWriteNotePath() {
		return getZalneRexFileBasePath() + File.separator + QUICK_WRITE_NOTE;
	}

	public static String getQuickWriteViewNotePath() {
		return getZalneRexFileBasePath() + File.separator + QUICK_WRITE_VIEW_NOTE;
	}

	public static String getQuickWriteTempNotePath() {
		return getZalneRexFileBasePath() + File.separator + QUICK_WRITE_TEMP_NOTE;
	}

	public static String getNimPath() {
		return getZalneRexFileBasePath() + File.separator + NIM;
	}

	public static String getAudioPath() {
		// Ends with a separator, so callers can append a file name directly.
		return getZalneRexFileBasePath() + File.separator + AUDIO + File.separator;
	}

	/**
	 * For example, classRecordId "c1" and source "s" give <root>/ztktv4_question_answer/c1/s/.
	 */
	public static String getDownloadQuestionAnswerPath(String classRecordId, String source) {
		return getZalneRexFileBasePath() + File.separator + QUESTION_ANSWER + File.separator
				+ classRecordId + File.separator + source + File.separator;
	}

	public static String getWriteQuestionAnswerPath(String classRecordId, String page,
			int questionItemId) {
		// Nests page and then questionItemId under the class record; for example, page "2" and
		// questionItemId 7 end in .../c1/2/7/.
		return getZalneRexFileBasePath() + File.separator + QUESTION_ANSWER + File.separator
				+ classRecordId + File.separator + page + File.separator + questionItemId
				+ File.separator;
	}

	public static String getAudioAnswerRoot() {
		return getZalneRexFileBasePath() + File.separator + "audio_answer";
	}

	/**
	 * For example, classRecordId "c1", questionItemId 7 and audioId 2 give
	 * <root>/audio_answer/c1/7_2, with no extension.
	 */
	public static String getAudioAnswerPath(String classRecordId,
			int questionItemId, int audioId) {
		return getAudioAnswerRoot() + File.separator + classRecordId + File.separator
				+ questionItemId + "_" + audioId;
	}

	public static String getImageSmallClassPath() {
		return getZalneRexFileBasePath() + File.separator + IMAGE_SMALL_CLASS;
	}

	public static String getDownLoadPath() {
		// The directory is passed to FileUtil.initHideDirectory on every call, so calling this
		// getter also prepares the folder before the path is returned.
		String tdaResourcePath = getZalneRexFileBasePath() + File.separator + DOWNLOADRES + File.separator;
		FileUtil.initHideDirectory(tdaResourcePath);
		return tdaResourcePath;
	}

	public static String getCrashPath() {
		// Not split by user or school, and ends with a separator.
		return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ PATH_ZALNEREX + File.separator + CRASH_DIR + File.separator;
	}

	/**
	 * Names a file in the homework shot folder as a 17-digit millisecond timestamp followed by
	 * index and suffix; for example, index 3 with ".jpg" gives <timestamp>3.jpg. The index keeps
	 * names from colliding when several files are made in the same millisecond.
	 */
	public static String getFilePathWithTime(int index, String suffix) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String time = df.format(new Date());
		// getHomeWorkShotPath has already passed the folder to FileUtil.initHideDirectory.
		// File.mkdir creates only the last level and returns false, rather than throwing, when the
		// parent is absent. The catch only prints exceptions such as SecurityException.
		File imageDir = new File(FilePathUtil.getHomeWorkShotPath());
		if (!imageDir.isDirectory()) {
			try {
				imageDir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String path = imageDir + File.separator + time + index + suffix;
		return path;
	}

	public static String getTempWepPath() {
		return getZalneRexFileBasePath() + File.separator + "temp_webp" + File.separator;
	}

	// 获取空白文件路径
	public static String getBlankTempFilePath(String name) {
		// The name argument becomes a folder, and the file inside it is always 1.txt.
		return getZalneRexFileBasePath() + File.separator + "temp_blank" + File.separator + name
				+ File.separator + "1.txt";
	}

	public static String getFullCameraPath() {
		// getCameraPath already starts with a separator, so this yields
		// <storage>/zalnerex/Image/camera/, which is not split by user or school.
		return Environment.getExternalStorageDirectory().getAbsoluteFile() + getCameraPath();
	}

	public static String getNotePath() {
		// Lives under cache/note, which is separate from the smartclass_cache folder returned by
		// getCachePath.
		return getZalneRexFileBasePath() + File.separator + CACHE + File.separator + NOTE;
	}

	public static String getHomeWorkShotPath() {
		String tdaResourcePath = getZalneRexFileBasePath() + File.separator + HOMEWORK_SHOT;
		FileUtil.initHideDirectory(tdaResourcePath);
		return tdaResourcePath;
	}

	public static String getCachePath() {
		return getZalneRexFileBasePath() + File.separator + CACHE_FILE;
	}

	public static String getPdfPagePath() {
		return getZalneRexFileBasePath() + File.separator + "pdf_page";
	}

	/**
	 * Starts with a separator and ends with one, so it can be appended straight onto the storage
	 * root.
	 */
	private static String getCameraPath() {
		return File.separator + ZALNEREX + File.separator + BASE + File.separator + CAMERA
				+ File.separator;
	}

	/**
	 * Mirrors the per-user root but puts "databases" where the file root has "filebases", and ends
	 * with a separator.
	 */
	public static String getDbPath() {
		File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
		long userId = CommonConfig.INSTANCE.getUserId();
		long schoolId = CommonConfig.INSTANCE.getSchoolId();
		String strPath = file.getPath() + File.separator + PATH_ZALNEREX + File.separator + schoolId
				+ File.separator + PATH_DATABASE + File.separator + XHAppUtil.getPackageName()
				+ File.separator + userId + File.separator;

		return strPath;
	}

	/**
	 * 教师回答的键盘路径
	 * 
	 * @param classRecordId
	 *            课堂id
	 */
	public static String getTeacherKeyboardAnswerFileRoot(String classRecordId) {
		// The teacher answer files for a class record share the folder
		// STROKES/<classRecordId>/teacher_answer, which getTeacherHandwritingAnswerFileRootDir
		// returns on its own.
		String keyboardAnswerPath = getZalneRexFileBasePath() + File.separator + STROKES
				+ File.separator + classRecordId + File.separator + TEACHER_ANSWER
				+ File.separator + "keyboard_answer.txt";
		return keyboardAnswerPath;
	}

	/**
	 * 教师回答的书写路径
	 * 
	 * @param classRecordId
	 *            课堂id
	 */
	public static String getTeacherHandwritingAnswerFileRoot(String classRecordId) {
		String handwritingPath = getZalneRexFileBasePath() + File.separator + STROKES
				+ File.separator + classRecordId + File.separator + TEACHER_ANSWER
				+ File.separator + "1.txt";
		return handwritingPath;
	}

	/**
	 * 题中的讲解涂鸦
	 */
	public static String getTeacherCoverHandwritingFileRoot(String strokesId) {
		// Keyed by strokesId rather than a class record id, but it uses the same
		// STROKES/<id>/<subfolder>/1.txt pattern.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + strokesId
				+ File.separator + TEACHER_COVER + File.separator + "1.txt";
	}
	
	public static String getTeacherHandwritingAnswerFileRootDir(String classRecordId) {
		String handwritingPath = getZalneRexFileBasePath() + File.separator + STROKES
				+ File.separator + classRecordId + File.separator + TEACHER_ANSWER;
		return handwritingPath;
	}

	/**
	 * 教师回答的书写路径
	 * 
	 * @param classRecordId
	 *            课堂id
	 */
	public static String getTeacherWritingAnswerFile(String classRecordId, boolean isTemp) {
		// isTemp switches only the file name, so the temporary file and the final file sit side by
		// side in the teacher_answer folder.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator + TEACHER_ANSWER + File.separator
				+ (isTemp ? "writing_answer_temp.txt" : "writing_answer.txt");
	}

	/**
	 * 学生回答的选项路径
	 * 
	 * @param classRecordId
	 *            课堂id
	 */
	public static String getStuChoiceAnswerFilePath(String classRecordId) {
		String choiceAnswerPath = getZalneRexFileBasePath() + File.separator + CHOICE
				+ File.separator + classRecordId + File.separator + "stu_choice_answer.txt";
		return choiceAnswerPath;
	}

	/**
	 * 虚拟投屏手写路径
	 */
	public static String getTeacherLocalImageStrokePath(String path, String classRecordId,
			int index) {
		// classRecordId and index are joined with no separator; for example, "c1" and 3 give
		// teacher_image/c13.txt under STROKES/<path>.
		String removalk_image_strokes_path = getZalneRexFileBasePath() + File.separator + STROKES
				+ File.separator + path + File.separator + TEACHER_IMAGE + File.separator
				+ classRecordId + index + ".txt";
		return removalk_image_strokes_path;

	}

	public static String getWendaStrokesFolderPath(String folder) {
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator
				+ WENDA_STROKES + File.separator + folder;
	}

	public static String getWendaStrokesFilePath(String folder, String suffix) {
		// For example, folder "f" and suffix "a" give <root>/ztktv4_strokes/wenda_strokes/f/a.txt.
		return getWendaStrokesFolderPath(folder) + File.separator + suffix + ".txt";
	}

	public static String getTeacherMaterialImageFile(boolean isMaterial, String directory,
			int index) {
		// For example, isMaterial true, directory "d" and index 0 give
		// STROKES/d/material_image/0_material_scratch_paper_strokes.txt.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + directory
				+ File.separator + MATERIAL_IMAGE + File.separator + index + "_"
				+ (isMaterial ? "material_scratch_paper_strokes.txt"
						: "material_remark_strokes.txt");
	}

	/**
	 * 录课手写文件路径, key为以前原来的key
	 */
	public static String getClassRecordStrokeFile(String classRecordId, String key) {
		// Builds the same string as getCorrectStrokeFile for the same arguments, so both methods
		// address one file.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator + key;
	}

	/**
	 * Uses the same type/key layout as getAudioFile, but under the strokes folder instead of the
	 * audio folder.
	 */
	public static String getStrokeFile(String type, String key) {
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + type
				+ File.separator + key;
	}

	public static String getAudioFile(String type, String key) {
		return getZalneRexFileBasePath() + File.separator + AUDIO + File.separator + type
				+ File.separator + key;
	}

	/**
	 * 课堂订正
	 */
	public static String getCorrectStrokeFile(String classRecordId, String key) {
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator + key;
	}

	/**
	 * 获取答案涂鸦文件的路径(按照公式走的)
	 * 
	 * @param classRecordId
	 *            课堂ID
	 * @param questionItemId
	 *            课堂id_题目id
	 * @param index
	 *            书写区的顺序
	 */
	public static String getAnswerLocalStrokesFile(String classRecordId, int questionItemId,
			int index, long checkSum) {
		// The local and online variants share one folder and differ only by prefix; for example,
		// index 2 and checkSum 99 give local_answer_strokes_2_99.txt here and
		// online_answer_strokes_2_99.txt from getAnswerDownloadStrokesFile.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator + questionItemId + File.separator
				+ "local_answer_strokes_" + index + "_" + checkSum + ".txt";
	}

	/**
	 * 获取答案下载的文件路径(按照公式走)
	 * 
	 * @param classRecordId
	 *            课堂ID
	 * @param questionItemId
	 *            课堂id_题目id
	 * @param index
	 *            书写区的顺序
	 */
	public static String getAnswerDownloadStrokesFile(String classRecordId, int questionItemId,
			int index, long checkSum) {
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator + questionItemId + File.separator
				+ "online_answer_strokes_" + index + "_" + checkSum + ".txt";
	}

	/**
	 * 获取临时的答案文件路径(按照公式走的)
	 * 
	 * @param classRecordId
	 *            课堂ID
	 * @param isHandWrite
	 *            true代表的是手写答案，false代表是键盘答案
	 * @param index
	 *            书写区的顺序
	 */
	public static String getTempAnswerFileRoot(String classRecordId, boolean isHandWrite, int index) {
		// For example, isHandWrite true and index 1 give
		// STROKES/<classRecordId>/temp_handwriting_answer_1.txt.
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator + classRecordId
				+ File.separator
				+ (isHandWrite ? "temp_handwriting_answer_" : "temp_keyboard_answer_") + index
				+ ".txt";
	}

	/**
	 * 返回重命名后的文件路径
	 * 
	 * @param newPath
	 *            新路径
	 * @param oldPath
	 *            老路径，需要把老的文件对应到新的文件上去
	 */
	public static String renameFile(String newPath, String oldPath) {
		// The file is moved only when both paths are non-empty; otherwise nothing is touched and
		// oldPath is returned as given, which may be null or empty.
		if (!TextUtils.isEmpty(newPath) && !TextUtils.isEmpty(oldPath)) {
			// Only the name and extension of newPath are kept, rebuilt with FileUtil helpers, and
			// the file is placed in the image small class folder whatever directory newPath named.
			// The result of moveFile is not checked, so the returned path is built even if the
			// move fails.
			String fileName = FileUtil.getFileName(newPath) + "."
					+ FileUtil.getFileExtension(newPath);
			String newAbsolutePath = getImageSmallClassPath() + File.separator + fileName;
			FileUtil.moveFile(oldPath, newAbsolutePath);
			return newAbsolutePath;
		}
		return oldPath;
	}

	public static String getMicroRecordPath() {
		return getZalneRexFileBasePath() + File.separator + MICRO_RECORD;
	}

	/**
	 * Overload that appends a key segment under the micro record folder returned by the
	 * no-argument version.
	 */
	public static String getMicroRecordPath(String key) {
		return getZalneRexFileBasePath() + File.separator + MICRO_RECORD + File.separator + key;
	}

	public static String getCloudBeanStrokesPath(String key) {
		return getZalneRexFileBasePath() + File.separator + STROKES + File.separator
				+ CLOUD_BEAN_HANDWRITING + File.separator + key;
	}

	public static String getCloudBeanDownloadPath(String key) {
		return getZalneRexFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + key;
	}

	public static String getCloudBeanDownloadTempPath(String key) {
		// Same string as getCloudBeanDownloadPath with "temp" appended, so the temporary and final
		// downloads have sibling names.
		return getZalneRexFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + key + "temp";
	}

	/**
	 * Declared below the methods that use it; as a compile-time constant it is inlined, so the
	 * order of declaration does not matter.
	 */
	private static final String CLOUD_SAMPLE_VIDEO = "sample_video";

	/**
	 * 获取声音库路径
	 */
	public static String getVoicePath(String name) {
		return getZalneRexFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + name;
	}

	// 用户提问的目录
	public static String getQuestionAnswerFilePath(String classRecordId, int questionId,
			String suffix) {
		// The file name is a millisecond timestamp followed by questionId and suffix, placed under
		// question_answer/<classRecordId>.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String time = df.format(new Date());
		String questionPath = getZalneRexFileBasePath() + File.separator
				+ QUESTION_ANSWER;
		// Only the question_answer folder is prepared and made here; the classRecordId level
		// inside it is not created by this method.
		FileUtil.initHideDirectory(questionPath);
		File questionFile = new File(questionPath);
		if (!questionFile.isDirectory()) {
			try {
				questionFile.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String path = questionFile + File.separator + classRecordId + File.separator + time
				+ questionId + suffix;
		return path;
	}

	/**
	 * 学生快速抢答文件路径
	 */
	public static String getStuQuickChoiceStrokePath(String classRecordId, int type) {
		// type is written in front of the file name; for example, type 1 gives
		// STROKES/<classRecordId>/1quick_choice.txt.
		String quickChoicePath = getZalneRexFileBasePath() + File.separator + STROKES
				+ File.separator + classRecordId + File.separator + type + "quick_choice.txt";
		return quickChoicePath;
	}

	/**
	 * Returns the text after the last "/"; for example, "a/b.txt" gives "b.txt". If there is no
	 * slash, the whole path comes back. A path ending in "/", such as "a/", is also returned
	 * whole, because the offset equals the length. A null path throws NullPointerException.
	 */
	public static String getNameFromPath(String path) {
		final int finalPosition = path.length();
		int offset = path.lastIndexOf("/") + 1;
		if (offset < finalPosition) {
			return path.substring(offset, finalPosition);
		}
		return path;
	}

	public static String getRootFromPath(String path) {
		// Returns the text before the last "/"; for example, "a/b.txt" gives "a". When the only
		// slash is at index 0 (as in "/b"), or there is no slash, the path is returned unchanged.
		final int offset = path.lastIndexOf("/");
		if (offset > 0) {
			return path.substring(0, offset);
		}
		return path;
	}

	/**
	 * 判断是否是pdf
	 */
	public static boolean isPDFFileExtension(String fileUrl) {
		// Looks only at the segment after the last "/". Input with no slash returns false. The
		// test is true when that segment equals "PDF" exactly or contains the lowercase text "pdf"
		// anywhere in it.
		int lastIndex = fileUrl.lastIndexOf("/") + 1;
		if (lastIndex > 0) {
			String extensionName = fileUrl.substring(lastIndex, fileUrl.length());
			if (extensionName.equals("PDF") || extensionName.contains("pdf")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 操作日志目录
	 */
	public static String getOperationLogPath() {
		String tdaResourcePath = getZalneRexFileBasePath() + File.separator + OPERATION_LOG;
		// Unlike mkdir elsewhere in this class, mkdirs creates every missing parent. The path is
		// logged on each call.
		File f = new File(tdaResourcePath);
		if (!f.exists())
			f.mkdirs();
		Log.d("xhhyj", "getOperationLogPath:" + tdaResourcePath);
		return tdaResourcePath;
	}

	/**
	 * Uses second precision and no index, so two calls with the same suffix in the same second
	 * return the same path. The folder is not prepared here.
	 */
	public static String getFilePathWithTime(String suffix) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String time = df.format(new Date());
		String path = getZalneRexFileBasePath() + File.separator + HOMEWORK_SHOT + File.separator + time + suffix;
		return path;
	}
	
	public static String getFilePathWithFileName(String parent, String fileName) {
		// parent and fileName are joined with no separator, so parent must end with one if it is
		// meant to be a subfolder.
		String path = getZalneRexFileBasePath() + File.separator + HOMEWORK_SHOT + File.separator + parent + fileName;
		return path;
	}
	
	public static String getFilePathWithFileName(String url) {
		// Keeps the text after the last "/", including any query part; for example, "a/b.jpg"
		// gives "b.jpg". A url with no slash is used whole, because lastIndexOf returns -1 and the
		// start index becomes 0.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String path = getZalneRexFileBasePath() + File.separator + HOMEWORK_SHOT + File.separator + fileName;
		return path;
	}

	public static String getBlackImageDirPath() {
		String tdaResourcePath = getZalneRexFileBasePath() + File.separator + BLACK_IMAGE;
		// FileUtil.initHideDirectory is called only when FileUtil.isFolderExist reports the folder
		// missing.
		if(!FileUtil.isFolderExist(tdaResourcePath)){
			FileUtil.initHideDirectory(tdaResourcePath);
		}
		return tdaResourcePath;
	}

	public static String getBlackImagePathWithFileName(String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String path = getBlackImageDirPath() + File.separator + fileName;
		return path;
	}
	
	public static String getBlackImagePathWithTime(int index, String suffix) {
		// Same naming rule as getFilePathWithTime(int, String), but in the black image folder,
		// which getBlackImageDirPath prepares when it is missing.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String time = df.format(new Date());
		String path = getBlackImageDirPath() + File.separator + time + index + suffix;
		return path;
	}


}
