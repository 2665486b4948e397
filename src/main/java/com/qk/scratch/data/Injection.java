package com.qk.scratch.data;

import android.content.Context;

import com.qk.scratch.data.source.RemoteDataSource;
import com.qk.scratch.utils.AppExecutors;

/**
 * Builds the one repository of the module over the remote source.
 */
public class Injection {

    public static DataRepository provideDataRepository(Context context) {
        return DataRepository.get(RemoteDataSource.getInstance(context.getApplicationContext(),
                new AppExecutors()));
    }
}
