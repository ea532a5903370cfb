/*
 * Static helpers that send note, folder, sharing, trade and AI requests to a server and hand each
 * reply to a typed listener. Most methods build a small request bean, put it in
 * BaseRequest.extendArgs with a method name from ApiUrls, and post it through the RequestManager
 * singleton. The callback casts the result to the expected response class, and a null result
 * becomes onFailed. Two list methods, syncNoteList and updateNoteListAttr, call Retrofit directly
 * through RetrofitHelper and map failures themselves. The request* methods wrap updateNote,
 * deleteNote and updateNoteListAttr with a pending record in NoteDao. That record is written
 * before the call and removed only when the reply body code is "1", so any change that did not
 * complete stays recorded. Several write methods check FileUploader.isNetworkAvailable first and
 * return silently when there is no network.
 */
package com.zensatra.superplan.netdao;

import android.content.Context;

import com.zensatra.superplan.bean.note.RequestNoteBean;
import com.zensatra.superplan.bean.requestbean.AddNewWordRqBean;
import com.zensatra.superplan.bean.requestbean.AddSharedNoteRqbean;
import com.zensatra.superplan.bean.requestbean.EditBeanIdRqBean;
import com.zensatra.superplan.bean.requestbean.FolderIdRqBean;
import com.zensatra.superplan.bean.requestbean.NewFolderRqbean;
import com.zensatra.superplan.bean.requestbean.NoteIdRqBean;
import com.zensatra.superplan.bean.requestbean.PageIndexRqbean;
import com.zensatra.superplan.bean.requestbean.SubtitleRqBean;
import com.zensatra.superplan.bean.requestbean.TtsSentenceRqBean;
import com.zensatra.superplan.bean.requestbean.UpdateNotePermissionRqBean;
import com.zensatra.superplan.bean.requestbean.UploadTemplateImageRqbean;
import com.zensatra.superplan.bean.requestbean.WordTranslateRqBean;
import com.zensatra.superplan.bean.response.AddNoteRspData;
import com.zensatra.superplan.bean.response.NoteFolderListRspBean;
import com.zensatra.superplan.bean.response.NoteFolderRspBean;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.NoteUpdateTimeRspBean;
import com.zensatra.superplan.bean.response.ParagraphAiRspData;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.RootFolderUpdateTimeRspBean;
import com.zensatra.superplan.bean.response.SentenceAiAudioRspData;
import com.zensatra.superplan.bean.response.SubtitleRspBean;
import com.zensatra.superplan.bean.response.SyncNoteListResponseData;
import com.zensatra.superplan.bean.response.UserInfoListData;
import com.zensatra.superplan.bean.response.WordAiRspData;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.httpmanager.BaseRequest;
import com.zensatra.superplan.httpmanager.RequestManager;

import api.constants.ApiUrls;

import app.db.NoteDao;

import app.note.SnowflakeIdGenerator;

import app.util.AppPrefs;
import app.util.FileUploader;

import listener.CompleteListener;

import http.ApiService;
import http.RetrofitHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and keeps no state of its own. Every method is static and returns void, so results
 * and failures come back only through the listener passed in, never as a return value or a thrown
 * exception.
 */
public class NetNoteDao {


    /**
     * 获得用户所有文件夹列表
     * @param updateTimeListener 回调监听
     */
    public static void findUserAllFolderList(Context context, final OnFolderListListener updateTimeListener) {
        // No extendArgs is set, so this request names only its method. No folder id or page is
        // sent; the whole folder list is asked for in one call.
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findUserAllFolderList;
        // The class passed here and the cast in onSuccess must name the same type,
        // NoteFolderListRspBean in this case. If the two ever differ, the cast throws
        // ClassCastException at run time. The same pairing holds for every RequestManager call in
        // this class.
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteFolderListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                // A null listener does not stop the request: it is still posted and the reply is
                // simply dropped. Every callback in this class repeats this null check.
                if (updateTimeListener != null) {
                    // A success callback that carries a null result is turned into onFailed with
                    // the code and message RequestManager gave. Listeners therefore only ever see
                    // onSuccess with a non-null object.
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteFolderListRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**
     * 获得用户所有分享的笔记
     * @param pageIndex 分页索引
     * @param updateTimeListener 回调监听
     */
    public static void findUserSharedNoteList(Context context, int pageIndex, final OnNoteListListener updateTimeListener) {
        // pageIndex is copied into the bean unchanged, with no range check here. A negative or
        // too-large page is sent to the server as is.
        PageIndexRqbean pageIndexRqbean = new PageIndexRqbean();
        pageIndexRqbean.setPageIndex(pageIndex);
        BaseRequest baseRequest = new BaseRequest();
        // findUserSharedNoteList, findRecommendNoteList and findTemplateNoteList build the same
        // PageIndexRqbean request. Only the method constant differs, so that constant alone
        // decides which list the page is taken from.
        baseRequest.method = ApiUrls.LocalNoteApi.findUserSharedNoteList;
        baseRequest.extendArgs = pageIndexRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteListRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**
     * 获得用户发现笔记列表的某一页的
     * @param pageIndex 分页索引
     * @param updateTimeListener 回调监听
     */
    public static void findRecommendNoteList(Context context, int pageIndex, final OnNoteListListener updateTimeListener) {
        PageIndexRqbean pageIndexRqbean = new PageIndexRqbean();
        pageIndexRqbean.setPageIndex(pageIndex);
        BaseRequest baseRequest = new BaseRequest();
        // Same flow as findUserSharedNoteList. Swapping the method constant is the only thing that
        // selects this list.
        baseRequest.method = ApiUrls.LocalNoteApi.findRecommendNoteList;
        baseRequest.extendArgs = pageIndexRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteListRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**
     * 请求删除一篇笔记
     * @param context
     * @param noteId
     */
    public static void requestDeleteNote(Context context, String noteId) {
        // A fresh id from SnowflakeIdGenerator is turned into a string by concatenating it with
        // "". The id keys this one pending record, so it can be deleted later without touching
        // other records for the same note.
        String recorderId = SnowflakeIdGenerator.getInstance().nextId() + "";
        // A new NoteDao is made from the context on each call. The anonymous listener below
        // captures this local, which Java allows because it is never reassigned.
        NoteDao noteDao = new NoteDao(context);
        // The record is written before any network work. If the app stops or the request never
        // completes, a "delete" entry for noteId remains in the database.
        noteDao.addRecorder(recorderId, noteId, "delete");//添加记录
        // deleteNote returns without calling the listener when FileUploader reports no network. In
        // that case neither callback below runs, and the record written above stays.
        deleteNote(context, noteId, new NetDao.OnRequestDataListener() {

            @Override
            public void onSuccess(RequestData requestData) {
                // Only a body code equal to the string "1" removes the record; any other code
                // leaves it, just as a failure does. The constant is on the left, so a null code
                // compares false instead of throwing.
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(recorderId);//删除记录
                }
            }

            // Failures are ignored here. There is no retry and no caller callback, since this
            // method takes no listener, so the kept record is the only trace of the unfinished
            // delete.
            @Override
            public void onFailed(int code, String message) {

            }

        });
    }

    /**
     * 请求更新笔记的属性
     * @param context
     * @param note 笔记实体类
     * @param noteDao NoteDao数据库操作
     * @param completionListener 完成回调接口
     */
    public static void requestUpdateNoteAttr(Context context, Note note, NoteDao noteDao, CompleteListener completionListener) {
        // Unlike requestDeleteNote and requestUpdateNote, this method uses the NoteDao the caller
        // passes in rather than making its own. The caller therefore chooses which helper holds
        // the record, and noteDao must not be null.
        String recorderId = SnowflakeIdGenerator.getInstance().nextId() + "";
        // The record is keyed by note.getNoteId() with the action "update". A null note throws
        // here, before any record is written or request sent.
        noteDao.addRecorder(recorderId, note.getNoteId(), "update");//添加记录
        // If updateNote returns early because there is no network, completionListener is never
        // called. Code waiting on onComplete gets nothing while offline.
        updateNote(context, note, new NetDao.OnRequestDataListener() {

            @Override
            public void onSuccess(RequestData requestData) {
                // The code only decides whether the record is removed. onComplete fires in both
                // branches, so it signals that a reply arrived, not that the server accepted the
                // update.
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(recorderId);//删除记录
                    if (completionListener != null) {
                        completionListener.onComplete();
                    }
                } else {
                    if (completionListener != null) {
                        completionListener.onComplete();
                    }
                }
            }

            // A failed request still completes the listener, and the "update" record for the note
            // stays in place.
            @Override
            public void onFailed(int code, String message) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

        });
    }

    /**
     * 请求更新笔记列表的属性
     * @param context
     * @param editBeanId 编辑框id
     * @param noteList 笔记列表
     * @param onRequestDataListener
     */
    public static void requestUpdateNoteListAttr(Context context, String editBeanId, List<Note> noteList, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Makes its own NoteDao from the context, as requestDeleteNote and requestUpdateNote do.
        NoteDao noteDao = new NoteDao(context);
        String recorderId = SnowflakeIdGenerator.getInstance().nextId() + "";
        // The record is keyed by editBeanId rather than by any note id, with the action
        // "updateNoteListAttr". One record therefore stands for the whole list, whatever its
        // length.
        noteDao.addRecorder(recorderId, editBeanId, "updateNoteListAttr");
        // updateNoteListAttr has no network check, so the request is always attempted. Exceptions
        // before enqueue produce no callback, and in that case the row is
        // kept silently.
        updateNoteListAttr(noteList, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                // As in the other request* methods, only code "1" clears the record. The caller's
                // listener is still told about every reply, whatever its code.
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(recorderId);
                }
                if (onRequestDataListener != null) {
                    // The caller receives the raw RequestData and must check the body code itself
                    // to learn whether the server accepted the change.
                    onRequestDataListener.onSuccess(requestData);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure only forwards the code and message; the record written above is left
                // for later handling.
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);
                }
            }

        });
    }

    /**
     * 添加一篇笔记
     * @param context
     * @param note 笔记实体类
     * @param addNoteDataListener 添加笔记回调接口
     */
    public static void addNote(final Context context, Note note, final OnAddNoteDataListener addNoteDataListener) {
        // The offline check comes first. When it fails, the method returns with no callback at
        // all, so addNoteDataListener hears nothing and the caller must not wait for it.
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.addNote;
        // The whole Note object is the extendArgs, so every field it holds is sent, not a chosen
        // subset.
        baseRequest.extendArgs = note;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, AddNoteRspData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (addNoteDataListener != null) {
                    if (result != null) {
                        // The reply is parsed as AddNoteRspData, not the RequestData most write
                        // calls here use, and goes to OnAddNoteDataListener. addNote is the only
                        // method that uses that listener.
                        addNoteDataListener.onSuccess((AddNoteRspData) result);
                    } else {
                        addNoteDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (addNoteDataListener != null) {
                    addNoteDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**
     * 添加一篇模板笔记
     * @param context
     * @param note 笔记实体类
     * @param onRequestDataListener 请求回调监听接口
     */
    public static void addTemplateNote(Context context, Note note, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Same offline early return as addNote: with no network, onRequestDataListener gets
        // neither onSuccess nor onFailed.
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.addTemplateNote;
        // Sends the same full Note payload as addNote under a different method constant, and reads
        // the reply as plain RequestData.
        baseRequest.extendArgs = note;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            // Here onFailure is declared before onSuccess. The order of the two overrides has no
            // effect on which one is called.
            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }
        });
    }

    /**
     * 请求加密互换同步笔记列表
     * @param editBeanId 编辑框id
     * @param noteList 笔记列表
     * @param onSyncNoteListListener 回调监听接口
     */
    public static void syncNoteList(String editBeanId, List<Note> noteList, final OnSyncNoteListListener onSyncNoteListListener) {
        // The try block covers building the list, creating the service and enqueueing. Any
        // exception there, such as a NullPointerException from a null noteList, is printed and the
        // listener is never called.
        try {
            List<RequestNoteBean> requestNoteBeanList = new ArrayList<>();
            // Only noteId and updateTime are copied from each note; updateNoteListAttr also sends
            // noteAttrListJson. An empty noteList still sends a request, with an empty list.
            for (Note note : noteList) {
                RequestNoteBean requestNoteBean = new RequestNoteBean();
                requestNoteBean.setNoteId(note.getNoteId());
                requestNoteBean.setUpdateTime(note.getUpdateTime());
                requestNoteBeanList.add(requestNoteBean);
            }

            // editBeanId goes inside the BaseRequest, while the note list travels as a separate
            // argument to postSyncNoteList.
            EditBeanIdRqBean editBeanIdRqBean = new EditBeanIdRqBean();
            editBeanIdRqBean.setEditBeanId(editBeanId);
            // No method field is set on this BaseRequest. The endpoint comes from the ApiUrls
            // constant passed straight to the ApiService call instead.
            BaseRequest<EditBeanIdRqBean> baseRequest = new BaseRequest<EditBeanIdRqBean>();
            baseRequest.extendArgs = editBeanIdRqBean;

            // This path bypasses RequestManager and uses Retrofit through RetrofitHelper. Failures
            // are therefore mapped by the callbacks below, not by RequestManager.
            ApiService apiService = RetrofitHelper.getInstance().create(ApiService.class);
            // The BaseRequest goes through RequestManager.encryptDatas before it is sent, and the
            // list of RequestNoteBean goes alongside it as its own argument.
            Call<SyncNoteListResponseData> call = apiService.postSyncNoteList(ApiUrls.LocalNoteApi.syncNoteList,
                    RequestManager.encryptDatas(baseRequest), requestNoteBeanList);
            // enqueue runs the call asynchronously, so this method returns before either callback.
            // Retrofit delivers exactly one of onFailure or onResponse for each call.
            call.enqueue(new Callback<SyncNoteListResponseData>() {
                @Override
                public void onFailure(Call<SyncNoteListResponseData> call, Throwable t) {
                    if(onSyncNoteListListener != null){
                        // An HttpException is forwarded with its HTTP status. Any other
                        // Throwable, such as a connection error, is reported as code 0.
                        if(t instanceof HttpException){
                            onSyncNoteListListener.onFailed(((HttpException)t).code(), t.getMessage());
                        } else {
                            onSyncNoteListListener.onFailed(0, t.getMessage());
                        }
                    }
                }

                @Override
                public void onResponse(Call<SyncNoteListResponseData> call, Response<SyncNoteListResponseData> response) {
                    // Retrofit gives a null body when the HTTP status is not successful or there
                    // was nothing to convert. Those replies end in the onFailed branch below
                    // rather than in onSuccess.
                    SyncNoteListResponseData syncNoteListResponseData = response.body();
                    if (onSyncNoteListListener != null) {
                        if (syncNoteListResponseData != null) {
                            onSyncNoteListListener.onSuccess(syncNoteListResponseData);
                        } else {
                            // This code 0 matches the code used for non-HTTP failures in onFailure
                            // above. Callers can tell the two cases apart only by the message.
                            onSyncNoteListListener.onFailed(0, "服务器错误");
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得文件夹信息
     * @param context
     * @param folderId 文件夹id
     * @param updateTimeListener 回调监听
     */
    public static void findFolderById(Context context, String folderId, final OnFolderListener updateTimeListener) {
        // The folder id is sent as given; a null or unknown id is not checked here, and the
        // outcome is left to the server.
        FolderIdRqBean folderIdRqBean = new FolderIdRqBean();
        folderIdRqBean.setFolderId(folderId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findFolderById;
        baseRequest.extendArgs = folderIdRqBean;
        // The reply is read as NoteFolderRspBean and delivered through OnFolderListener. This is
        // the only method in the class that uses that listener.
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteFolderRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteFolderRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**
     * 获得文件夹内最新笔记列表
     * @param context
     * @param folderId 文件夹id
     * @param updateTimeListener 回调监听
     */
    public static void findFolderAllNoteList(Context context, String folderId, final OnNoteListListener updateTimeListener) {
        // The FolderIdRqBean here carries only folderId. deleteFolder uses the same bean type but
        // also sets the root folder update time.
        FolderIdRqBean folderIdRqBean = new FolderIdRqBean();
        folderIdRqBean.setFolderId(folderId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findFolderAllNoteList;
        baseRequest.extendArgs = folderIdRqBean;
        // The reply uses the same NoteListRspBean and OnNoteListListener as the paged list
        // methods, but no page index is sent, so the whole folder is asked for at once.
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteListRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**查找编辑框的笔记列表*/
    public static void findEditBeanNoteList(Context context, String editBeanId, final OnNoteListListener onNoteListListener) {
        // Looks notes up by editBeanId, the same id that syncNoteList and
        // requestUpdateNoteListAttr take.
        EditBeanIdRqBean editBeanIdRqBean = new EditBeanIdRqBean();
        editBeanIdRqBean.setEditBeanId(editBeanId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findEditBeanNoteList;
        baseRequest.extendArgs = editBeanIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListListener != null) {
                    if (result != null) {
                        onNoteListListener.onSuccess((NoteListRspBean) result);
                    } else {
                        onNoteListListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onNoteListListener != null) {
                    onNoteListListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**
     * 更新笔记信息内容
     * @param context
     * @param note 笔记实体类
     * @param onRequestDataListener 请求回调监听接口
     */
    public static void updateNote(Context context, Note note, final NetDao.OnRequestDataListener onRequestDataListener) {
        // With no network this returns silently. requestUpdateNote and requestUpdateNoteAttr then
        // get no callback and keep their pending record.
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.updateNote;
        // The whole Note is sent, as in addNote. Its current state at call time is what the server
        // receives.
        baseRequest.extendArgs = note;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**
     * 更新笔记列表属性信息
     * @param noteList
     * @param onRequestDataListener
     */
    public static void updateNoteListAttr(List<Note> noteList, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Same try structure as syncNoteList. Exceptions thrown before enqueue are only printed
        // and produce no callback.
        try {
            List<RequestNoteBean> requestNoteBeanList = new ArrayList<>();
            for (Note note : noteList) {
                RequestNoteBean requestNoteBean = new RequestNoteBean();
                requestNoteBean.setNoteId(note.getNoteId());
                requestNoteBean.setUpdateTime(note.getUpdateTime());
                // noteAttrListJson is added on top of the id and update time that syncNoteList
                // sends for each note.
                requestNoteBean.setNoteAttrListJson(note.getNoteAttrListJson());
                requestNoteBeanList.add(requestNoteBean);
            }

            // This BaseRequest gets no extendArgs and no method. It still goes through
            // encryptDatas for the call below, and the notes travel as a separate argument.
            BaseRequest<RequestNoteBean> baseRequest = new BaseRequest<>();

            ApiService apiService = RetrofitHelper.getInstance().create(ApiService.class);
            // Uses putNoteAttrList with the endpoint taken from ApiUrls, not the localNoteUrl plus
            // method pattern of the RequestManager calls.
            Call<RequestData> call = apiService.putNoteAttrList(ApiUrls.LocalNoteApi.updateNoteListAttr, RequestManager.encryptDatas(baseRequest), requestNoteBeanList);
            call.enqueue(new Callback<RequestData>() {
                @Override
                public void onFailure(Call<RequestData> call, Throwable t) {
                    if (onRequestDataListener != null) {
                        // An HttpException is forwarded with its HTTP status. Other failures
                        // are reported as code 0.
                        if (t instanceof HttpException) {
                            onRequestDataListener.onFailed(((HttpException) t).code(), t.getMessage());
                        } else {
                            onRequestDataListener.onFailed(0, t.getMessage());
                        }
                    }
                }

                @Override
                public void onResponse(Call<RequestData> call, Response<RequestData> response) {
                    // As in syncNoteList, a null body from an unsuccessful status or an empty
                    // reply becomes onFailed with code 0.
                    RequestData requestData = response.body();
                    if (onRequestDataListener != null) {
                        if (requestData != null) {
                            onRequestDataListener.onSuccess(requestData);
                        } else {
                            onRequestDataListener.onFailed(0, "服务器错误");
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新笔记权限
     * @param context
     * @param noteId 笔记id
     * @param permission 笔记权限
     * @param onRequestDataListener 请求回调接口
     */
    public static void updateNotePermission(Context context, String noteId, int permission, final NetDao.OnRequestDataListener onRequestDataListener) {
        // permission is sent as the given int with no range check. Which values are accepted is
        // decided by the server.
        UpdateNotePermissionRqBean updateNotePermissionRqBean = new UpdateNotePermissionRqBean();
        updateNotePermissionRqBean.setNoteId(noteId);
        updateNotePermissionRqBean.setPermission(permission);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.updateNotePermission;
        baseRequest.extendArgs = updateNotePermissionRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**
     * 更新笔记价格
     * @param context
     * @param noteId 笔记id
     * @param price 笔记价格
     * @param onRequestDataListener 请求回调接口
     */
    public static void updateNotePrice(Context context, String noteId, double price, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Reuses UpdateNotePermissionRqBean but sets only noteId and price; permission is not set
        // on this bean. price is a double and is sent unchecked, so negative values pass through.
        UpdateNotePermissionRqBean updateNotePermissionRqBean = new UpdateNotePermissionRqBean();
        updateNotePermissionRqBean.setNoteId(noteId);
        updateNotePermissionRqBean.setPrice(price);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.updateNotePrice;
        baseRequest.extendArgs = updateNotePermissionRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**
     * 上传模板图片
     * @param context
     * @param noteId 笔记id
     * @param image 模板图片
     * @param onRequestDataListener 请求回调接口
     */
    public static void updateTemplateNoteImage(Context context, String noteId, String image, final NetDao.OnRequestDataListener onRequestDataListener) {
        // image is sent as the given string inside UploadTemplateImageRqbean. Nothing here reads
        // or uploads a file.
        UploadTemplateImageRqbean uploadTemplateImageRqbean = new UploadTemplateImageRqbean();
        uploadTemplateImageRqbean.setNoteId(noteId);
        uploadTemplateImageRqbean.setImage(image);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.updateTemplateNoteImage;
        baseRequest.extendArgs = uploadTemplateImageRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }



    /**删除一个用户笔记*/
    public static void deleteNote(Context context, String noteId, final NetDao.OnRequestDataListener onRequestDataListener) {
        // This offline early return is why requestDeleteNote keeps its record without any callback
        // when there is no network.
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.deleteNote;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**根据noteId获得笔记分享信息*/
    public static void findNoteShareInfo(Context context, String noteId, final OnNoteListener onNoteListener) {
        // findNoteShareInfo, findNote and findTemplateNote build the same NoteIdRqBean request and
        // all return NoteRspBean through OnNoteListener. Only the method constant differs.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findNoteShareInfo;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListener != null) {
                    if (result != null) {
                        onNoteListener.onSuccess((NoteRspBean) result);
                    } else {
                        onNoteListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onNoteListener != null) {
                    onNoteListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**根据noteId获得笔记详细信息*/
    public static void findNote(Context context, String noteId, final OnNoteListener onNoteListener) {
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findNote;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListener != null) {
                    if (result != null) {
                        onNoteListener.onSuccess((NoteRspBean) result);
                    } else {
                        onNoteListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onNoteListener != null) {
                    onNoteListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }



    /**添加分享笔记给用户*/
    public static void addSharedNote(Context context, String noteUserId, String noteId, String userId, final NetDao.OnRequestDataListener onRequestDataListener) {
        // All three ids are set: noteUserId, noteId and userId. The two remove methods below use
        // the same bean type without noteUserId.
        AddSharedNoteRqbean addSharedNoteRqbean = new AddSharedNoteRqbean();
        addSharedNoteRqbean.setNoteUserId(noteUserId);
        addSharedNoteRqbean.setNoteId(noteId);
        addSharedNoteRqbean.setUserId(userId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.addSharedNote;
        baseRequest.extendArgs = addSharedNoteRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }
        });
    }

    /**删除一个分享笔记*/
    public static void removeSharedNote(Context context, String noteId, String userId, final NetDao.OnRequestDataListener onRequestDataListener) {
        // The same bean type as addSharedNote, but noteUserId is left unset, so only noteId and
        // userId are sent.
        AddSharedNoteRqbean addSharedNoteRqbean = new AddSharedNoteRqbean();
        addSharedNoteRqbean.setNoteId(noteId);
        addSharedNoteRqbean.setUserId(userId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.removeSharedNote;
        baseRequest.extendArgs = addSharedNoteRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }
        });
    }

    /**删除用户的一个分享笔记记录*/
    public static void removeSharedNoteOnlyThis(Context context, String noteId, String userId, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Sends the same two fields as removeSharedNote. Only the method constant differs, and
        // what each one removes is decided by the server.
        AddSharedNoteRqbean addSharedNoteRqbean = new AddSharedNoteRqbean();
        addSharedNoteRqbean.setNoteId(noteId);
        addSharedNoteRqbean.setUserId(userId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.removeSharedNoteOnlyThis;
        baseRequest.extendArgs = addSharedNoteRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }




    /**根据noteId获得模板笔记详细信息*/
    public static void findTemplateNote(Context context, String noteId, final OnNoteListener onNoteListener) {
        // The third method that fills OnNoteListener; a template note comes back in the same
        // NoteRspBean type as an ordinary note.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findTemplateNote;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListener != null) {
                    if (result != null) {
                        onNoteListener.onSuccess((NoteRspBean) result);
                    } else {
                        onNoteListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onNoteListener != null) {
                    onNoteListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**获得用户笔记详细信息的更新时间*/
    public static void findNoteUpdateTime(Context context, String noteId, final OnNoteUpdateTimeListener updateTimeListener) {
        // Asks only for the update time of one note, read as NoteUpdateTimeRspBean.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findNoteUpdateTime;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteUpdateTimeRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        updateTimeListener.onSuccess((NoteUpdateTimeRspBean) result);
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**请求更新一篇笔记*/
    public static void requestUpdateNote(Context context, Note note) {
        // Same record-then-request flow as requestUpdateNoteAttr, but with its own NoteDao and no
        // completion callback, so the caller learns nothing of the outcome.
        String recorderId = SnowflakeIdGenerator.getInstance().nextId() + "";
        NoteDao noteDao = new NoteDao(context);
        noteDao.addRecorder(recorderId, note.getNoteId(), "update");//添加记录
        updateNote(context, note, new NetDao.OnRequestDataListener() {


            @Override
            public void onSuccess(RequestData requestData) {
                // Only code "1" removes the "update" record; any other code leaves it in the
                // database.
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(recorderId);//删除记录
                }
            }

            // Failure is ignored, and the record stays for the unfinished update.
            @Override
            public void onFailed(int code, String message) {

            }

        });
    }


    /**获得根文件夹的更新时间*/
    public static void getRootFolderUpdateTime(Context context, final OnRootFolderUpdateTimeListener updateTimeListener) {
        // Like findUserAllFolderList, this sends only a method name with no extendArgs.
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.getRootFolderUpdateTime;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RootFolderUpdateTimeRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (updateTimeListener != null) {
                    if (result != null) {
                        if (updateTimeListener != null) {
                            updateTimeListener.onSuccess((RootFolderUpdateTimeRspBean) result);
                        }
                    } else {
                        updateTimeListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code ,String message) {
                if (updateTimeListener != null) {
                    updateTimeListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }



    /**创建一个新的文件夹*/
    public static void newFolder(Context context, String folderId, int noteCount, String folderTitle, int folderColor, String createTime, String updateTime, final NetDao.OnRequestDataListener onRequestDataListener) {
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        // Every argument is copied unchanged; createTime and updateTime are strings and their
        // format is not checked here.
        NewFolderRqbean newFolderRqbean = new NewFolderRqbean();
        newFolderRqbean.setFolderId(folderId);
        newFolderRqbean.setNoteCount(noteCount);
        newFolderRqbean.setFolderTitle(folderTitle);
        newFolderRqbean.setFolderColor(folderColor);
        newFolderRqbean.setCreateTime(createTime);
        newFolderRqbean.setUpdateTime(updateTime);
        newFolderRqbean.setRootFolderUpdateTime(AppPrefs.getFolderUpdateTime());//传本地的文件夹更新时间给服务器
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.newFolder;
        baseRequest.extendArgs = newFolderRqbean;
        // Like the other folder writes, the reply is plain RequestData, and the caller must read
        // its code to know whether the folder was created.
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**更新文件夹的信息*/
    public static void updateFolder(Context context, String folderId, int noteCount, String folderTitle, int folderColor, String updateTime, final NetDao.OnRequestDataListener onRequestDataListener) {
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        // Reuses NewFolderRqbean but leaves createTime unset, so an update sends only the update
        // time together with the folder fields.
        NewFolderRqbean updateFolderRqbean = new NewFolderRqbean();
        updateFolderRqbean.setFolderId(folderId);
        updateFolderRqbean.setNoteCount(noteCount);
        updateFolderRqbean.setFolderTitle(folderTitle);
        updateFolderRqbean.setFolderColor(folderColor);
        updateFolderRqbean.setUpdateTime(updateTime);
        updateFolderRqbean.setRootFolderUpdateTime(AppPrefs.getFolderUpdateTime());//传本地的文件夹更新时间给服务器
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.updateFolder;
        baseRequest.extendArgs = updateFolderRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**删除一个文件夹的信息*/
    public static void deleteFolder(Context context, String folderId, final NetDao.OnRequestDataListener onRequestDataListener) {
        if (!FileUploader.isNetworkAvailable(context)) {
            return;
        }
        // Besides folderId, only the root folder update time is sent. No title, colour or count
        // travels with a delete.
        FolderIdRqBean folderIdRqBean = new FolderIdRqBean();
        folderIdRqBean.setFolderId(folderId);
        folderIdRqBean.setRootFolderUpdateTime(AppPrefs.getFolderUpdateTime());//传本地的文件夹更新时间给服务器
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.deleteFolder;
        baseRequest.extendArgs = folderIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**购买笔记*/
    public static void payNote(Context context, String noteId, final NetDao.OnRequestDataListener onRequestDataListener) {
        // The bean is the same NoteIdRqBean that the note lookups use, but here it goes to the
        // trade API.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest<NoteIdRqBean> baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.TradeApi.payNote;
        baseRequest.extendArgs = noteIdRqBean;
        // This is the only call in the class that uses requestGet, and it targets
        // TradeApi.tradeUrl instead of localNoteUrl.
        RequestManager.getInstance().requestGet(context, ApiUrls.TradeApi.tradeUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**查找笔记被分享的用户列表*/
    public static void findNoteShareUserList(Context context, String noteId, int pageIndex, final NetDao.OnUserInfoListListener onUserInfoListListener) {
        // Here NoteIdRqBean carries pageIndex as well as noteId, so the list of users a note is
        // shared with is fetched one page at a time.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setPageIndex(pageIndex);
        noteIdRqBean.setNoteId(noteId);
        BaseRequest<NoteIdRqBean> baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findNoteShareUserList;
        baseRequest.extendArgs = noteIdRqBean;
        // The reply is read as UserInfoListData and sent to NetDao.OnUserInfoListListener rather
        // than to one of the listeners declared in this class.
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, UserInfoListData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onUserInfoListListener != null) {
                    if (result != null) {
                        onUserInfoListListener.onSuccess((UserInfoListData) result);
                    } else {
                        onUserInfoListListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onUserInfoListListener != null) {
                    onUserInfoListListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**获取模板笔记列表*/
    public static void findTemplateNoteList(Context context, int pageIndex, final OnNoteListListener onNoteListListener) {
        // The template list is paged through PageIndexRqbean, the same way as the shared and
        // recommended lists.
        PageIndexRqbean pageIndexRqbean = new PageIndexRqbean();
        pageIndexRqbean.setPageIndex(pageIndex);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findTemplateNoteList;
        baseRequest.extendArgs = pageIndexRqbean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListListener != null) {
                    if (result != null) {
                        onNoteListListener.onSuccess((NoteListRspBean) result);
                    } else {
                        onNoteListListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code,  String message) {
                if (onNoteListListener != null) {
                    onNoteListListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**生成字幕内容*/
    public static void aiGenerateSubtitle(Context context, String mediaUrl, final OnSubtitleRspDataListener onSubtitleRspDataListener) {
        // The AI methods post to ChatApi.chatUrl with ChatApi method constants, not to the note
        // URL. Only mediaUrl is sent; the media itself is not uploaded here.
        SubtitleRqBean subtitleRqBean = new SubtitleRqBean();
        subtitleRqBean.setMediaUrl(mediaUrl);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.ChatApi.aiGenerateSubtitle;
        baseRequest.extendArgs = subtitleRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.ChatApi.chatUrl, baseRequest, SubtitleRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onSubtitleRspDataListener != null) {
                    if (result != null) {
                        onSubtitleRspDataListener.onSuccess((SubtitleRspBean) result);
                    } else {
                        onSubtitleRspDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onSubtitleRspDataListener != null) {
                    onSubtitleRspDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**请求ai生成句子语音*/
    public static void aiTtsAudio(Context context, String sentence, final OnTtsSentenceRspDataListener onTtsSentenceRspDataListener) {
        // The sentence text is sent as given. The reply is read as SentenceAiAudioRspData.
        TtsSentenceRqBean ttsSentenceRqBean = new TtsSentenceRqBean();
        ttsSentenceRqBean.setSentence(sentence);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.ChatApi.aiTtsAudio;
        baseRequest.extendArgs = ttsSentenceRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.ChatApi.chatUrl, baseRequest, SentenceAiAudioRspData.class, new RequestManager.RequestCallback() {


            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onTtsSentenceRspDataListener != null) {
                    if (result != null) {
                        onTtsSentenceRspDataListener.onSuccess((SentenceAiAudioRspData) result);
                    } else {
                        onTtsSentenceRspDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onTtsSentenceRspDataListener != null) {
                    onTtsSentenceRspDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**请求ai翻译段落*/
    public static void aiParagraphTranslate(Context context, String paragraph, final OnParagraphAiRspDataListener onParagraphAiRspDataListener) {
        // WordTranslateRqBean is filled with only paragraph here. aiWordTranslate uses the same
        // bean with only word set, and the method constant tells the two requests apart.
        WordTranslateRqBean wordTranslateRqBean = new WordTranslateRqBean();
        wordTranslateRqBean.setParagraph(paragraph);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.ChatApi.aiParagraphTranslate;
        baseRequest.extendArgs = wordTranslateRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.ChatApi.chatUrl, baseRequest, ParagraphAiRspData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onParagraphAiRspDataListener != null) {
                    if (result != null) {
                        onParagraphAiRspDataListener.onSuccess((ParagraphAiRspData) result);
                    } else {
                        onParagraphAiRspDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onParagraphAiRspDataListener != null) {
                    onParagraphAiRspDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }

    /**请求ai单词翻译*/
    public static void aiWordTranslate(Context context, String word, final OnWordAiRspDataListener onWordAiRspDataListener) {
        // Only word is set on the shared translate bean, and the reply is read as WordAiRspData.
        WordTranslateRqBean wordTranslateRqBean = new WordTranslateRqBean();
        wordTranslateRqBean.setWord(word);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.ChatApi.aiWordTranslate;
        baseRequest.extendArgs = wordTranslateRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.ChatApi.chatUrl, baseRequest, WordAiRspData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onWordAiRspDataListener != null) {
                    if (result != null) {
                        onWordAiRspDataListener.onSuccess((WordAiRspData) result);
                    } else {
                        onWordAiRspDataListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onWordAiRspDataListener != null) {
                    onWordAiRspDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**请求添加一个新单词*/
    public static void addNewWord(Context context, String word, String ipa, String explains, final NetDao.OnRequestDataListener onRequestDataListener) {
        // Unlike the translate calls, this posts to the note URL under LocalNoteApi.addNewWord.
        // word, ipa and explains are sent unchecked.
        AddNewWordRqBean addNewWordRqBean = new AddNewWordRqBean();
        addNewWordRqBean.setWord(word);
        addNewWordRqBean.setIpa(ipa);
        addNewWordRqBean.setExplains(explains);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.addNewWord;
        baseRequest.extendArgs = addNewWordRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onRequestDataListener != null) {
                    onRequestDataListener.onFailed(code, message);//加载数据失败回调
                }
            }

            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onRequestDataListener != null) {
                    if (result != null) {
                        onRequestDataListener.onSuccess((RequestData) result);
                    } else {
                        onRequestDataListener.onFailed(code, message);
                    }
                }
            }
        });
    }

    /**
     * 查找子笔记的笔记精简信息列表
     * @param context
     * @param noteId 笔记id
     * @param onNoteListListener 回调监听接口
     */
    public static void findChildNoteList(Context context, String noteId, OnNoteListListener onNoteListListener) {
        // The listener parameter is not declared final, but the callback can still capture it
        // because it is never reassigned.
        NoteIdRqBean noteIdRqBean = new NoteIdRqBean();
        noteIdRqBean.setNoteId(noteId);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = ApiUrls.LocalNoteApi.findChildNoteList;
        baseRequest.extendArgs = noteIdRqBean;
        RequestManager.getInstance().requestPost(context, ApiUrls.LocalNoteApi.localNoteUrl, baseRequest, NoteListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object result,int code,String message) {
                if (onNoteListListener != null) {
                    if (result != null) {
                        onNoteListListener.onSuccess((NoteListRspBean) result);
                    } else {
                        onNoteListListener.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (onNoteListListener != null) {
                    onNoteListListener.onFailed(code, message);//加载数据失败回调
                }
            }

        });
    }


    /**
     * Filled only by findFolderById. onFailed receives the code and message from RequestManager,
     * or the code from a success call whose result was null.
     */
    public interface OnFolderListener {
        void onSuccess(NoteFolderRspBean result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by addNote. Neither method is called when addNote finds no network.
     */
    public interface OnAddNoteDataListener {
        void onSuccess(AddNoteRspData result);

        void onFailed(int code, String message);
    }


    /**
     * onFailed gets code 0 when the reply had no body or the failure was not an HttpException.
     */
    public interface OnSyncNoteListListener {
        /**
         * Receives the parsed body, which is never null here because a null body is sent to
         * onFailed instead.
         */
        void onSuccess(SyncNoteListResponseData syncNoteListResponseData);

        void onFailed(int code, String message);
    }


    /**笔记精简信息列表的回调*/
    public interface OnNoteListListener {
        /**
         * Filled by findUserSharedNoteList, findRecommendNoteList, findFolderAllNoteList,
         * findEditBeanNoteList, findTemplateNoteList and findChildNoteList.
         */
        void onSuccess(NoteListRspBean result);

        void onFailed(int code, String message);
    }


    /**
     * Filled only by findNoteUpdateTime.
     */
    public interface OnNoteUpdateTimeListener {
        void onSuccess(NoteUpdateTimeRspBean result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by getRootFolderUpdateTime.
     */
    public interface OnRootFolderUpdateTimeListener {
        void onSuccess(RootFolderUpdateTimeRspBean result);

        void onFailed(int code, String message);
    }

    /**
     * Filled by findNoteShareInfo, findNote and findTemplateNote, which all parse the reply as
     * NoteRspBean.
     */
    public interface OnNoteListener {
        void onSuccess(NoteRspBean result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by findUserAllFolderList.
     */
    public interface OnFolderListListener {
        void onSuccess(NoteFolderListRspBean result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by aiWordTranslate.
     */
    public interface OnWordAiRspDataListener {
        void onSuccess(WordAiRspData result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by aiParagraphTranslate.
     */
    public interface OnParagraphAiRspDataListener {
        void onSuccess(ParagraphAiRspData result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by aiTtsAudio.
     */
    public interface OnTtsSentenceRspDataListener {
        void onSuccess(SentenceAiAudioRspData result);

        void onFailed(int code, String message);
    }

    /**
     * Filled only by aiGenerateSubtitle.
     */
    public interface OnSubtitleRspDataListener {
        void onSuccess(SubtitleRspBean result);

        void onFailed(int code, String message);
    }

}
