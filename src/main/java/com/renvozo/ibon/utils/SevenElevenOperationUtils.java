/*
 * Provides the helpers the upload flow uses: it fetches a pin code and a QR image from the app
 * server, splits a picture into chunks and sends each chunk in a SOAP request, and writes files to
 * external storage. Requests to the app server share common parameters (device id, soft id,
 * version code, language, test flag) that are signed together with the endpoint path. A caller
 * first obtains a ServerDataPinCode from getPinCodeFromOurServerSync and then passes it to
 * uploadPictureFileSync. The pin code also names the saved QR image and the screenshot path. The
 * device id is cached in shared preferences, so every request after the first reuses the same id.
 */
package com.renvozo.ibon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.ibon.MYConfig;
import com.renvozo.ibon.bean.ResponseBean;
import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.bean.ServerResponse;
import com.renvozo.ibon.bean.SevenElevenConstant;
import com.renvozo.ibon.net.GraceHttpClient;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.secret.SigEntity;
import com.renvozo.xmlparserlibary.bean.NoteAttributeBean;
import com.renvozo.xmlparserlibary.bean.NotePropertyBean;
import com.renvozo.xmlparserlibary.utils.XmlParserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 7-11操作工具类
 */
public class SevenElevenOperationUtils {
    private static final String TAG = SevenElevenOperationUtils.class.getName();

    /**
     * 判断id是否由非0的其他零组成
     *
     * @param id
     * @return
     */
    private static boolean isIdOk(String id) {
        // Stops at the first character that is not '0' and returns true, so "000000" and an empty
        // string give false while "000100" gives true.
        boolean isOk = false;
        for (int i = 0; i < id.length(); ++i) {
            char item = id.charAt(i);
            if (item != '0') {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    /**
     * 获得当前客户端版本号
     *
     * @return
     */
    public static int getVersionCode() {
        // Stays 0 if the package lookup throws, so the caller still gets a number.
        int version = 0;
        try {
            PackageInfo pInfo = MYConfig.getApplication().getPackageManager().getPackageInfo(MYConfig.getApplication().getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获得uuid(not null || not empty)
     *
     * @return
     */
    public static String getUUID(long currentTime) {
        // A previously stored id is returned at once, which keeps the id stable across calls and
        // launches; the lookups below run only until an id has been saved.
        String ids = SharedPreferencesUtils.getString("mt", "UUID", "");
        if (TextUtils.isEmpty(ids)) {
            TelephonyManager telephonyManager = (TelephonyManager) MYConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                ids = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The device id is rejected when it is empty or made only of zeros; the same check is
            // repeated after the SIM serial lookup.
            if (TextUtils.isEmpty(ids) || !isIdOk(ids)) {
                // 设备号无效时改用SIM卡序列号
                try {
                    ids = telephonyManager.getSimSerialNumber();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(ids) || !isIdOk(ids)) {
                // Last resort: the timestamp is concatenated with a random value in [100000,
                // 1000000) written as a double. For example, 1700000000000 and 543210.7 give
                // "1700000000000543210.7".
                ids = currentTime + "" + ((Math.random() * 9 + 1) * 100000);
            }

            // Whatever id was chosen is saved, so the fallback runs only once per install.
            SharedPreferencesUtils.putString("mt", "UUID", ids);
        }
        return ids;
    }

    /**
     * 生成应用服务器通用请求参数及生成签名
     *
     * @param currentTime 当前时间戳(毫秒)
     * @param params
     */
    private static void addPostParams(long currentTime, Map<String, String> params) {
        // The array order is the order passed to generatorSig, and the params below are filled
        // from the same entries, so the sent values are exactly the ones that were signed.
        String[] signatures = new String[]{getUUID(currentTime), MYConfig.getSoftId() + "", getVersionCode() + "",
                "tw",//默认TW
                "",//istest 测试版本传1正式不传
                "",
        };
        // In API test mode istest is "1"; otherwise it stays an empty string and is still sent.
        if(AppConfig.isApiTestMode())
        {
            signatures[4] = "1";
        }

        // The signature comes from the endpoint path, the values array and the app id; timestamp
        // and sign are taken from the returned SigEntity.
        SigEntity sigEntity = SigEntity.generatorSig("ibon_v2/pincode", signatures, MYConfig.getAppId());
        params.put("uuid", signatures[0]);
        params.put("softid", signatures[1]);
        params.put("version", signatures[2]);
        params.put("lang", signatures[3]);
        params.put("istest", signatures[4]);
        params.put("timestamp", sigEntity.sigTime);
        params.put("sign", sigEntity.sig);
    }

    /**
     * 生成应用服务器通用请求参数及生成签名
     *
     * @param currentTime 当前时间戳(毫秒)
     * @param params
     */
    private static void addQrCodePostParams(long currentTime, Map<String, String> params, String pinCode) {
        // Same scheme as addPostParams, but the pin code is the fifth signed value and istest
        // moves to index 5, so the two builders are not interchangeable.
        String[] signatures = new String[]{getUUID(currentTime), MYConfig.getSoftId() + "", getVersionCode() + "",
                "tw",//默认TW
                pinCode,//pin码
                "",//istest 测试版本传1正式不传
        };
        if(AppConfig.isApiTestMode())
        {
            signatures[5] = "1";//istest 测试版本传1正式不传
        }
        SigEntity sigEntity = SigEntity.generatorSig("ibon_v2/getQRCode", signatures, MYConfig.getAppId());
        params.put("uuid", signatures[0]);
        params.put("softid", signatures[1]);
        params.put("version", signatures[2]);
        params.put("lang", signatures[3]);
        params.put("pincode", signatures[4]);
        params.put("istest", signatures[5]);
        params.put("timestamp", sigEntity.sigTime);
        params.put("sign", sigEntity.sig);
    }

    /**
     * 从自有服务器获得pin码信息（同步）
     */
    public static ServerResponse<ServerDataPinCode> getPinCodeFromOurServerSync() {
        // This is the time passed to getUUID for its fallback id; the SigEntity supplies its own
        // timestamp.
        long currentTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        addPostParams(currentTime, params);
        String url = "https://server.example/ibon_v2/pincode";
        String content = GraceHttpClient.getInstance().requestSync(url, params);
        ServerResponse<ServerDataPinCode> result = null;
        try {
            // If the body is empty or not valid JSON, result stays null and the caller gets null.
            result = new Gson().fromJson(content, new TypeToken<ServerResponse<ServerDataPinCode>>() {
            }.getType());
        } catch (Exception e) {
            // 解析异常
            e.printStackTrace();
        }
        if (result != null) {
            // 将服务器返回的有效时长修正为 客户端获得该数据的当前时间+时间长度
            try {
                // The server sends a duration in seconds, which is turned into an absolute client
                // time in milliseconds. For example, "600" received at time T becomes T+600000. If
                // data is null or the field is not an integer, the exception is caught and the raw
                // value is kept.
                result.getData().setDeadline("" + (System.currentTimeMillis() + (Integer.parseInt(result.getData().getDeadline()) * 1000)));
            } catch (Exception e) {
                // 新时间计算异常
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 创建SOAP版（XML）命名空间信息
     *
     * @return
     */
    public static List<NoteAttributeBean> createRootNameSpaceAttributes() {
        List<NoteAttributeBean> attributes = new ArrayList<>();
        // These three prefixes match the "soap" prefix used on Envelope, Header and Body in
        // insertNoteBeanToCommonShell.
        attributes.add(new NoteAttributeBean("xmlns", "", "soap", "http://schemas.xmlsoap.org/soap/envelope/"));
        attributes.add(new NoteAttributeBean("xmlns", "", "xsd", "http://www.w3.org/2001/XMLSchema"));
        attributes.add(new NoteAttributeBean("xmlns", "", "xsi", "http://www.w3.org/2001/XMLSchema-instance"));
        return attributes;
    }

    /**
     * 把传入的一段或数段xml节点添加到通用（SOAP版）xml上
     *
     * @param header
     * @param body
     * @param extraBodyOnAfterBody
     * @return
     */
    public static NotePropertyBean insertNoteBeanToCommonShell(NotePropertyBean header, NotePropertyBean body, NotePropertyBean... extraBodyOnAfterBody) {
        // The Header element is added only when a header node is given; the Body element is always
        // created, even if body is null.
        NotePropertyBean header_ = null;
        if (header != null) {
            header_ = new NotePropertyBean("soap", "", "Header");
            header_.addNoteProperty(header);
        }

        NotePropertyBean body_ = new NotePropertyBean("soap", "", "Body");
        body_.addNoteProperty(body);
        // Extra nodes follow the main body inside Body, in the order given.
        if (extraBodyOnAfterBody != null && extraBodyOnAfterBody.length > 0) {
            for (int i = 0; i < extraBodyOnAfterBody.length; ++i) {
                body_.addNoteProperty(extraBodyOnAfterBody[i]);
            }
        }

        // The namespace attributes sit on the root Envelope, and Header comes before Body.
        NotePropertyBean envelope_ = new NotePropertyBean("soap", "", "Envelope");
        envelope_.addNoteAttribute(createRootNameSpaceAttributes());
        if (header_ != null) {
            envelope_.addNoteProperty(header_);
        }
        envelope_.addNoteProperty(body_);

        return envelope_;
    }

    /**
     * 获得指定节点名称的子节点中第一个让人满意的节点
     *
     * @param tagName
     * @param notes
     * @return
     */
    private static NotePropertyBean getFirstNoteForList(String tagName, List<NotePropertyBean> notes) {
        NotePropertyBean body = null;
        // Returns null for a blank tag, a null or empty list, or no match; null entries in the
        // list are skipped, and the first node whose tag name matches exactly wins.
        if (tagName != null && tagName.trim().length() > 0 && notes != null && notes.size() > 0) {
            for (NotePropertyBean note : notes) {
                if (note != null && tagName.equals(note.getTagName())) {
                    body = note;
                    break;
                }
            }
        }
        return body;
    }

    /**
     * 从服务器获得二维码，并保存到本地
     *
     * @param pinCode
     * @return
     */
    public static boolean getQRCode(String pinCode) {
        // An empty pin code returns false without any request.
        if (!TextUtils.isEmpty(pinCode)) {
            long currentTime = System.currentTimeMillis();
            final HashMap<String, String> params = new HashMap<>();
            addQrCodePostParams(currentTime, params, pinCode);
            String url = "https://server.example/ibon_v2/getQRCode";
            String result = GraceHttpClient.getInstance().requestSync(url, params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The response body is treated as Base64 image data. A decode or write error
                    // is caught and returns false; it is not thrown.
                    byte[] picData = Base64Utils.decode(result);
                    // 保存二维码图片到本地
                    String path = generateQrCodeSavePath(pinCode);
                    return writeToSdCard(path, picData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 解析7-11服务器返回的xml数据
     *
     * @param responseXmlStr
     * @return 当解析不出上传结果节点时返回null
     */
    public static ResponseBean parseUploadResponse(String responseXmlStr) {
        ResponseBean responseBean = null;
        // 解析xml返回
        NotePropertyBean root = XmlParserUtils.readXml(responseXmlStr);
        // Walks Envelope → Body → UploadResponse → UploadResult. Any missing or empty level leaves
        // responseBean null, and callers treat null as a failed piece.
        if (root != null && !root.isNotePropertyEmpty()) {
            NotePropertyBean body = getFirstNoteForList("Body", root.getNoteProperties());
            if (body != null && !body.isNotePropertyEmpty()) {
                NotePropertyBean uploadResponse = getFirstNoteForList("UploadResponse", body.getNoteProperties());
                if (uploadResponse != null && !uploadResponse.isNotePropertyEmpty()) {
                    NotePropertyBean notePropertyBean = getFirstNoteForList("UploadResult", uploadResponse.getNoteProperties());
                    if (notePropertyBean != null) {
                        responseBean = new ResponseBean();
                        // 最终在此处确定是否成功
                        String uploadResult = notePropertyBean.getInnerText();
                        //此if如果不足够严谨可以调一下这个条件
                        if (uploadResult != null && (uploadResult.contains("<Status>S</Status>") || uploadResult.contains("<Status>C</Status>"))) {
                            // Success is decided only by the UploadResult inner text containing a
                            // Status of S or C.
                            responseBean.setIsSuccess(true);
                        } else {
                            responseBean.setIsSuccess(false);
                            //此if是过滤结果，过滤失败又有F信息也可以提取出提示信息
                            if (uploadResult != null) {
                                // On failure, everything after the first "F#" becomes the message.
                                // For example, "...F#Timeout" gives "Timeout". A trailing "F#"
                                // with nothing after it sets no message.
                                int pos = uploadResult.indexOf("F#");
                                if (pos >= 0 && pos + 2 < uploadResult.length()) {
                                    String errorMsg = uploadResult.substring(pos + 2);
                                    responseBean.setFailMessage(errorMsg);
                                }
                            }
                        }
                    }
                }
            }
        }
        return responseBean;
    }

    /**
     * 创建上传图片的通用头信息
     *
     * @param pinCode
     * @param fileName
     * @param fileSize
     * @param uploadTime
     * @return
     */
    private static NotePropertyBean getUploadPictureFileHeader(String pinCode, String fileName, long fileSize, String
            uploadTime) {
        // Builds the SOAP header that is shared by every chunk of one upload: the pin code, file
        // name, total size and upload time, with fixed values for the single-file flags.
        NotePropertyBean ExtParameter = new NotePropertyBean(null, null, "ExtParameter");
        ExtParameter.addNoteAttribute(new NoteAttributeBean(null, null, "xmlns", "http://tempuri.org/"));
        NotePropertyBean UseMode = new NotePropertyBean(null, null, "UseMode");
        UseMode.setInnerText("API");
        // Each child is marked not to auto-close when empty, so elements such as Note1–Note3 keep
        // an open and a close tag even with empty text.
        UseMode.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(UseMode);
        NotePropertyBean Pincode = new NotePropertyBean(null, null, "Pincode");
        Pincode.setInnerText(pinCode);
        Pincode.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(Pincode);
        NotePropertyBean FileName = new NotePropertyBean(null, null, "FileName");
        FileName.setInnerText(fileName);
        FileName.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(FileName);
        NotePropertyBean FileSize = new NotePropertyBean(null, null, "FileSize");
        FileSize.setInnerText(fileSize + "");
        FileSize.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(FileSize);
        NotePropertyBean UploadTime = new NotePropertyBean(null, null, "UploadTime");
        UploadTime.setInnerText(uploadTime);
        UploadTime.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(UploadTime);
        NotePropertyBean IsMultiFile = new NotePropertyBean(null, null, "IsMultiFile");
        IsMultiFile.setInnerText("false");
        IsMultiFile.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(IsMultiFile);
        NotePropertyBean FileSerial = new NotePropertyBean(null, null, "FileSerial");
        FileSerial.setInnerText("1");
        FileSerial.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(FileSerial);
        NotePropertyBean Note1 = new NotePropertyBean(null, null, "Note1");
        Note1.setInnerText("");
        Note1.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(Note1);
        NotePropertyBean Note2 = new NotePropertyBean(null, null, "Note2");
        Note2.setInnerText("");
        Note2.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(Note2);
        NotePropertyBean Note3 = new NotePropertyBean(null, null, "Note3");
        Note3.setInnerText("");
        Note3.setIsAutoClosedWhenEmptyNote(false);
        ExtParameter.addNoteProperty(Note3);

        return ExtParameter;
    }

    /**
     * 上传图片文件
     *
     * @param pinCodeData 必须提供pincode和阶段性的传输分片大小
     * @param filePath    文件大小不能超过pincode允许的最大值
     * @return
     */
    public static boolean uploadPictureFileSync(ServerDataPinCode pinCodeData, String filePath) {
        // Every validation failure returns false instead of throwing.
        if (pinCodeData == null || filePath == null || filePath.trim().length() <= 0) {
            return false;
        }
        String pinCode = pinCodeData.getPincode();
        // The chunk size must be positive and no larger than the server's maximum size. This also
        // keeps the later int cast of a chunk length within what the server allows.
        if (pinCode == null || pinCode.trim().length() <= 0 || pinCodeData.getChuckSize() <= 0 || pinCodeData.getChuckSize() > pinCodeData.getMaxSize()) {
            // 服务器返回的数据类型校验
            return false;
        }

        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            // 文件校验
            return false;
        }

        // 校验文件大小是否符合pincode要求
        long fileLength = file.length();
        if (fileLength > pinCodeData.getMaxSize()) {
            // 超过最大文件限制不支持
            return false;
        }

        long chuckSize = pinCodeData.getChuckSize();

        // 创建xml头信息
        long currentTime = System.currentTimeMillis();
        // The timestamp has millisecond precision, for example "20240101123045123", and the same
        // value goes into the header of every chunk.
        String uploadTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(currentTime));
        NotePropertyBean uploadPictureFileHeader = getUploadPictureFileHeader(pinCode, file.getName(), fileLength,
                uploadTime);
        // 此参数用来占位，以支持父类文件片段的子类xml文本
        final String xmlTextReplaceHolderFlag = "{@#ReplaceHolder$%}";
        // This empty node marks where each chunk's Upload element goes. The template is serialized
        // once with the flag text in its place, and each chunk only swaps in its own Upload XML.
        NotePropertyBean replaceHolder = new NotePropertyBean(null, null, "ReplaceHolder");
        String templateStr = XmlParserUtils.writeRootXmlBean(true, insertNoteBeanToCommonShell(uploadPictureFileHeader,
                replaceHolder), replaceHolder, xmlTextReplaceHolderFlag);

        Debug.d("ibon_upload", "生成的含占位字符串的字符为：" + templateStr);

        // 创建http header信息
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml; charset=utf-8");
        // The SOAPAction value is kept exactly as written, including the leading space and the
        // quotes.
        headers.put("SOAPAction", " \"http://tempuri.org/Upload\"");
        // 分段或分批上传
        int readCount = (int)(fileLength % chuckSize == 0 ? fileLength / chuckSize : (fileLength / chuckSize + 1));
        // Holds the last piece's parsed reply. A null reply (exception or unparseable XML) counts
        // as a failure, the same as an explicit failure status.
        ResponseBean response = null;
        // Pieces are sent in order, and the first failure aborts the rest. For example, 250000
        // bytes with a chunk size of 100000 gives readCount 3; the pieces start at offsets 0,
        // 100000 and 200000, and the last one is 50000 bytes.
        for (int i = 0; i < readCount; ++i) {
            response = uploadPictureFilePieceSync(i, chuckSize, file, headers, templateStr,
                    xmlTextReplaceHolderFlag);
            if (response != null && response.isSuccess()) {
                Debug.d("ibon_upload", "第" + i + "片上传成功");
            } else if (response != null && !response.isSuccess()) {
                Debug.d("ibon_upload", "第" + i + "片上传失败");
                return false;
            } else {
                Debug.d("ibon_upload", "第" + i + "片上传失败");
                return false;
            }
        }

        // True only when every piece reported S or C.
        return true;
    }

    /**
     * 上传一个片段
     *
     * @param piece
     * @param chuckSize
     * @param file
     * @param httpHeader
     * @param xmlTemplateHasReplaceHolder
     * @param xmlTextReplaceHolderFlag
     */
    private static ResponseBean uploadPictureFilePieceSync(int piece, long chuckSize, File file, Map<String, String>
            httpHeader, String xmlTemplateHasReplaceHolder, String xmlTextReplaceHolderFlag) {
        try {
            // The file is reopened for each piece and closed in the finally block, even if the
            // read fails.
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // piece is widened to long before multiplying, so offsets past 2 GB do not overflow
            // int.
            long offset = piece * chuckSize;
            long expectedReadSize = chuckSize;
            // 最后一个不足大小的文件分片按剩余长度读取
            if (file.length() - offset < chuckSize) {
                // Only the final piece can be shorter. For example, piece 2 of a 250000-byte file
                // with 100000-byte chunks reads 50000 bytes.
                expectedReadSize = file.length() - offset;
            }
            byte[] readBuffer = new byte[(int) expectedReadSize];
            try {
                raf.seek(offset);
                // readFully throws if the file got shorter since its length was taken; the outer
                // catch then returns null.
                raf.readFully(readBuffer, 0, (int) expectedReadSize);
            } finally {
                raf.close();
            }
            String base64Str = Base64Utils.encode(readBuffer);
            NotePropertyBean Upload = new NotePropertyBean(null, null, "Upload");
            Upload.addNoteAttribute(new NoteAttributeBean(null, null, "xmlns", "http://tempuri.org/"));
            NotePropertyBean buffer = new NotePropertyBean(null, null, "buffer");
            buffer.setInnerText(base64Str);
            Upload.addNoteProperty(buffer);
            NotePropertyBean offSet = new NotePropertyBean(null, null, "offset");
            offSet.setInnerText(offset + "");
            Upload.addNoteProperty(offSet);
            //生成上传数据
            String bodyOnAfterBody = XmlParserUtils.writeNoteXmlStr(Upload);
            Debug.d("ibon_upload", "生成每片的上传数据:" + bodyOnAfterBody);
            // 用Body的子节点替换字符串最终生成xml字符串数据
            String xml = xmlTemplateHasReplaceHolder.replace(xmlTextReplaceHolderFlag, bodyOnAfterBody);
            Debug.d("ibon_upload", "最终post上传的数据:" + xml);
            // 提交数据
            Debug.d("ibon_upload", "开始上传" + piece);
            // The chunk's offset is sent next to its Base64 data in the Upload element.
            String result = GraceHttpClient.getInstance().requestSync(SevenElevenConstant.getUploadUrl(), httpHeader, xml);
            Debug.d("ibon_upload", "文件片上传结果:" + result);
            // Returns null when the reply lacks the expected nodes; the catch below also returns
            // null for any I/O or request error.
            return parseUploadResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建二维码保存路径，不创建流
     *
     * @param pinCode
     * @return
     */
    public static String generateQrCodeSavePath(String pinCode) {
        if (TextUtils.isEmpty(pinCode)) {
            return null;
        } else {
            // The QRCode folder is created here if missing, so writeToSdCard finds it in place.
            File file = new File(SDCardUtil.DIR_WHEECAM_DOWNLOAD + "/QRCode/");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            // No extension is added, so the file name is the prefix followed by the pin code.
            return file.getAbsolutePath() + "/SelfieCity_" + pinCode;
        }
    }

    /**
     * 创建截图保存路径，不创建流
     *
     * @param pinCode
     * @return
     */
    public static String generateScreenShotSavePath(String pinCode) {
        if (TextUtils.isEmpty(pinCode)) {
            return null;
        } else {
            // Unlike the QR path, this path ends in ".jpg" and lives in the shared DCIM/Camera
            // folder.
            return getDefaultSavePath() + "/SelfieCity_" + pinCode + ".jpg";
        }
    }

    public static String getDefaultSavePath() {
        // Creates DCIM/Camera if it is missing and returns the path whether or not mkdirs
        // succeeded.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }


    public static boolean writeToSdCard(String fileFullPath, byte[] data) {
        boolean result = false;
        // An empty path, null data or zero-length data returns false without touching the disk.
        if (TextUtils.isEmpty(fileFullPath) || data == null || data.length <= 0) {
            return false;
        }

        OutputStream fos = null;
        try {
            File file = new File(fileFullPath);
            // Parent folders are created as needed, so callers can pass a path whose folders do
            // not exist yet.
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            // FileOutputStream truncates an existing file, so a second save to the same path
            // replaces it.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            // True is set only after write and flush both succeed; a later error on close does not
            // change it.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
