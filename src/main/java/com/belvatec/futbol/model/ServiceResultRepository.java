/*
 * Static helpers that run ServiceResult reads and writes through the ServiceResultDao held by the
 * application's DAO session. Every call fetches the DAO again from the given context's application
 * object, so that application must be a SoccerAppApplication.
 */
package com.belvatec.futbol.model;

import android.content.Context;

import com.belvatec.futbol.SoccerAppApplication;

import java.util.List;

public class ServiceResultRepository {

    public static void insertOrUpdate(Context context, ServiceResult sr) {
        // insertOrReplace overwrites any row with the same Name, so storing twice under one name
        // keeps only the latest.
        getServiceResultsDao(context).insertOrReplace(sr);
    }

    public static void clearServiceResults(Context context) {
        getServiceResultsDao(context).deleteAll();
    }

    public static void deleteServiceResultsWithName(Context context, String name) {

        // Deletes by the Name key, so a name with no stored row deletes nothing.
        getServiceResultsDao(context).deleteByKey(name);

    }

    public static List<ServiceResult> getAllServiceResults(Context context) {

        return getServiceResultsDao(context).loadAll();

    }

    public static ServiceResult getServiceResultsForName(Context context, String id) {

        // Loads by primary key and returns null when no row has this Name.
        return getServiceResultsDao(context).load(id);

    }

    public static ServiceResultDao getServiceResultsDao(Context context) {
        // The cast throws ClassCastException if the application object is of another class.
        return ((SoccerAppApplication) context.getApplicationContext()).getmDaoSession().getServiceResultDao();
    }

}
