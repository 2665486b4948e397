/*
 * Builds a paged, live list of chat messages for one session and converts each stored
 * SocialMessage into a MsgBean of the matching kind. The first call to getMessagePagedList fixes
 * the session and account used by the query. The thread and user ids are stored on every call and
 * read by convertMessage whenever an item is mapped. Mapping also marks unread messages as read in
 * the database, so loading the list writes to storage as a side effect.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.util.MessageFactory;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class MsgPagingViewModel extends ViewModel {
    private LiveData<PagedList<MsgBean>> pagedList;
    private DataSource<Integer, MsgBean> dataSource;
    private ProfileUtil accountHelper = ProfileUtil.getInstance(AppContext.application);

    private String userId;
    private String threadId;
    private long sessionId;

    /**
     * Only the first call builds the LiveData; later calls return the same one whatever sessionId
     * they pass. Later calls do replace userId and threadId, which changes how items converted
     * after that point are built.
     */
    public LiveData<PagedList<MsgBean>> getMessagePagedList(final String threadId, final String userId, final long sessionId) {
        this.userId = userId;
        this.threadId = threadId;
        this.sessionId = sessionId;
        if (pagedList == null) {
            DataSource.Factory<Integer, MsgBean> dataSourceFactory = SocialDatabaseHolder.getInstance(AppContext.application).
                    getStrangerDao().queryMessageDataSource(sessionId, accountHelper.getCurrentProfile().getAccountId()).
                    map(new Function<SocialMessage, MsgBean>() {
                        @Override
                        public MsgBean apply(SocialMessage msg) {
                            Logger2.info("MsgPagingViewModel", "MsgPagingViewModel SocialMessage = " + msg.toString());
                            // Unread messages are flagged and written back synchronously inside
                            // the mapping, on whatever thread loads the page, before conversion.
                            if (msg.msgIsReaded == 0) {
                                new MsgStatusUpdater(msg).run();
                            }
                            return convertMessage(msg);
                        }
                    });
            dataSource = dataSourceFactory.create();
            // With page size and initial load hint both set to Integer.MAX_VALUE, the whole
            // session loads as a single page. Placeholders are off, so the list holds only loaded
            // items.
            PagedList.Config config = new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(Integer.MAX_VALUE)
                    .setInitialLoadSizeHint(Integer.MAX_VALUE)
                    .build();
            // LivePagedListBuilder creates data sources from the factory itself and rebuilds the
            // list when one is invalidated.
            pagedList = new LivePagedListBuilder(dataSourceFactory, config).build();
        }
        return pagedList;
    }

    @NonNull
    private MsgBean convertMessage(SocialMessage msg) {
        MsgBean msgBean = null;
        switch (msg.msgType) {
            case 1:
                msgBean = MessageFactory.createText(msg, this.userId, this.threadId);
                break;
            case 2:
                msgBean = MessageFactory.createRich(msg, this.userId, this.threadId);
                break;
            case 5:
                msgBean = MessageFactory.createFile(msg, this.userId, this.threadId);
                break;
            case 6:
                msgBean = MessageFactory.createVoice(msg, this.userId, this.threadId);
                break;
            case 7:
                msgBean = MessageFactory.createImage(msg, this.userId, this.threadId);
                break;
            case 8:
                msgBean = MessageFactory.createSticker(msg, this.userId, this.threadId);
                break;
            case 9:
                msgBean = MessageFactory.createVideo(msg, this.userId, this.threadId);
                break;
            case 10:
                msgBean = MessageFactory.createUnsupported(msg, this.userId, this.threadId);
                break;
            case 11:
                msgBean = MessageFactory.createLocation(msg, this.userId, this.threadId);
                break;
            case 12:
                msgBean = MessageFactory.createCard(msg, this.userId, this.threadId);
                break;
            case 13:
                msgBean = MessageFactory.createSystem(msg, this.userId, this.threadId);
                break;
            default:
                msgBean = MessageFactory.createUnsupported(msg, this.userId, this.threadId);
                break;
        }
        return msgBean;
    }

    /**
     * Marks one message as read and writes it back through the stranger DAO. run is called
     * directly, so it executes on the caller's thread rather than as a separate task.
     */
    private class MsgStatusUpdater implements Runnable {

        private SocialMessage message;

        public MsgStatusUpdater(SocialMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            message.msgIsReaded = 1;
            // The value returned by updateMessage is only logged.
            long count = SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateMessage(this.message);
            Logger2.error("MsgPagingViewModel", "updateMsg rowId = " + count);
        }
    }
}
