package http;

import com.zensatra.superplan.bean.note.RequestNoteBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.SyncNoteListResponseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The note calls made through Retrofit: the request's "data" in the query, the notes as the body. */
public interface ApiService {
    @POST
    Call<SyncNoteListResponseData> postSyncNoteList(@Url String url, @Query("data") String data, @Body List<RequestNoteBean> notes);

    @PUT
    Call<RequestData> putNoteAttrList(@Url String url, @Query("data") String data, @Body List<RequestNoteBean> notes);
}
