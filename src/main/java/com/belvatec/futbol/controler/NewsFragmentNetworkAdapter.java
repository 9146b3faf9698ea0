/*
 * Turns a JSON array of news entries into a list of NewsItem objects, one per element, in array
 * order. Each string field is read through toString and stripped of every double quote. Title and
 * body also have literal backslash-n pairs turned into the platform line separator. Type 2 entries
 * carry extra user fields and one image URL that replaces the three URL fields; other types use
 * the shorter constructor.
 */
package com.belvatec.futbol.controler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentNetworkAdapter   implements INetworkHelperAdapter {

    @Override
    public Object convertFromString(String string) {

        // Create JsonObject
        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(string);

        // The root must be a JSON array; an object root makes getAsJsonArray throw.
        JsonArray newsArray = rootElement.getAsJsonArray();

        List<NewsItem> news = new ArrayList<NewsItem>();
        for(int i = 0; i < newsArray.size(); i++) {
            JsonObject data = (JsonObject)newsArray.get(i);

            // toString returns the JSON text with its quotes, so the replace strips them; quotes
            // inside the value are removed as well.
            String NewsItemId = data.get("NewsItemId").toString().replace("\"","").trim();
            // The position may arrive quoted or bare; once quotes are stripped, parseInt accepts
            // either, for example "7" gives 7. Non-numeric text throws.
            int NewsItemPosition = Integer.parseInt(data.get("NewsItemPosition").toString().replace("\"","").trim());
            // In the JSON text a newline escape stays as a backslash followed by n, which this
            // replace turns into a real line break.
            String NewsItemTitle = data.get("NewsItemTitle").toString().replace("\"","").replace("\\n", System.getProperty("line.separator")).trim();
            String NewsItemDateTime = data.get("NewsItemDateTime").toString().replace("\"","").trim();
            String NewsItemBody = data.get("NewsItemBody").toString().replace("\"","").replace("\\n", System.getProperty("line.separator")).trim();
            String NewsItemBigImageUrl = data.get("NewsItemBigImageUrl").toString().replace("\"","").trim();
            String NewsItemUrl = data.get("NewsItemUrl").toString().replace("\"","").trim();
            String NewsItemUrlShort = data.get("NewsItemUrlShort").toString().replace("\"","").trim();
            int NewsItemType = data.get("NewsItemType").getAsInt();
            NewsItem anItem = null;

            // Type 2 is a Twitter item
            if(NewsItemType == 2){
                // getAsString already yields the unquoted value, and the prefix turns a handle
                // such as team into @team.
                String NewsItemTwitterUserHandle = "@" + (data.get("NewsItemTwitterUserHandle").getAsString()).replace("\"","").trim();
                String NewsItemTwitterUserName = (data.get("NewsItemTwitterUserName").toString()).replace("\"","").trim();
                String NewsItemTwitterUserImageUrl = data.get("NewsItemTwitterUserImageUrl").toString().replace("\"","").trim();

                String NewsItemImageUrl = data.get("NewsItemImageUrl").toString().replace("\"","").trim();

                // Twitter items use the same image url for every url field
                NewsItemBigImageUrl = NewsItemImageUrl;
                NewsItemUrl = NewsItemImageUrl;
                NewsItemUrlShort = NewsItemImageUrl;

                anItem = new NewsItem(NewsItemId, NewsItemPosition, NewsItemTitle, NewsItemDateTime, NewsItemBody, NewsItemBigImageUrl, NewsItemUrl, NewsItemUrlShort, NewsItemType,NewsItemTwitterUserHandle,NewsItemTwitterUserImageUrl,NewsItemTwitterUserName );
            }
            else{
                anItem = new NewsItem(NewsItemId, NewsItemPosition, NewsItemTitle, NewsItemDateTime, NewsItemBody, NewsItemBigImageUrl, NewsItemUrl, NewsItemUrlShort );
            }
            news.add(anItem);
        }

        return news;
    }
}
