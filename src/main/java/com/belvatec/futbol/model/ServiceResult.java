/*
 * Holds one stored service response as four strings: a name, the result text, a last-modified date
 * and a hash. ServiceResultDao stores it with Name as the primary key, reading the getters on
 * write and rebuilding the object through the four-argument constructor or the setters on read.
 */
package com.belvatec.futbol.model;

public class ServiceResult {
    private String Name;

    private String Result;

    private String LastModifiedDate;

    private String Hash;

    public ServiceResult() {
    }

    /**
     * Leaves Result, LastModifiedDate and Hash null.
     */
    public ServiceResult(String Name) {
        this.Name = Name;
    }

    public ServiceResult(String Name, String Result, String LastModifiedDate,
            String Hash) {
        this.Name = Name;
        this.Result = Result;
        this.LastModifiedDate = LastModifiedDate;
        this.Hash = Hash;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getResult() {
        return this.Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getLastModifiedDate() {
        return this.LastModifiedDate;
    }

    public void setLastModifiedDate(String LastModifiedDate) {
        this.LastModifiedDate = LastModifiedDate;
    }

    public String getHash() {
        return this.Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }
}
