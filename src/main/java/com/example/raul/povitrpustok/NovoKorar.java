/*
 * A fragment that lets the user pick a name, then a verse, from rows where Korar is 'novokorar',
 * and shows the matching lines. On creation it fills the first spinner from the local full_bible
 * database. Choosing a name fills the second spinner with that name's verses, and choosing a verse
 * writes that verse's Line and Phrase rows into the text view. selectedName and verse carry the
 * state between the two steps, so a verse choice always uses the name picked last. The nested
 * AsyncTasks fetch names, verses or a reading as JSON over HTTP, show the progress bar while they
 * run, and pass their responses to the parse methods through fields.
 */
package com.example.raul.povitrpustok;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fernandes.raul.povitrpustok.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoKorar extends Fragment implements AdapterView.OnItemSelectedListener {

    private Spinner spinner,spinner2;
    private ArrayList<String> names;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the database and
     * adapters can use it there.
     */
    private Context mcontext;
    private JSONArray result;
    View rootView;
    String selectedName;
    DatabaseHelper mydb;
    TextView reading;

    /**
     * These hold the raw responses that the tasks hand to the parse methods; "No Internet
     * Connection..." marks a failed request.
     */
    String Json_string,Json_string1,read;
    JSONObject jsonObject,jsonObject1,jsonObject_read;
    JSONArray jsonArray,jsonArray1,jsonArray_read;

    /**
     * The verse spinner's adapter wraps this list, so a position in that spinner indexes straight
     * into it.
     */
    ArrayList<String> verse = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.activity_novo_korar,container,false);

        names=new ArrayList<String>();
        spinner=rootView.findViewById(R.id.spinner);
        spinner2=rootView.findViewById(R.id.spinner2);
        // Both spinners share one listener, and onItemSelected tells them apart by view id.
        spinner.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);

        reading=rootView.findViewById(R.id.textView);
        mydb = new DatabaseHelper(mcontext, "full_bible", null, 1);
        // Setting an adapter on a spinner makes it select and report its first item, so the first
        // name's verses load without any user action.
        loadNames();

        return rootView;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // For example, Mark's becomes Mark''s, which SQL reads back as Mark's inside the quotes;
        // null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public void loadNames()
    {
        Cursor cur = mydb.getSeletedData("select Distinct Name from full_bible where Korar='novokorar'");
        // With no rows the spinner gets no adapter, so no selection event fires and the verse
        // spinner stays empty.
        if(cur.getCount() == 0)
        {

        }
        else
        {
            while(cur.moveToNext())
            {
                names.add(cur.getString(0));
            }
            ArrayAdapter adapter=new ArrayAdapter(mcontext, android.R.layout.simple_spinner_dropdown_item,names);
            spinner.setAdapter(adapter);
        }
        cur.close();
    }

    public void loadVerse(String name)
    {
        // Clearing first keeps the previous name's verses from staying in the list.
        verse.clear();
        String query = "select Distinct Verse from full_bible Where Korar='novokorar' and Name='"+escapeSql(name)+"'";
        Cursor cur = mydb.getSeletedData(query);

        if (cur.getCount() == 0)
            {

            }
            else
            {
                while (cur.moveToNext())
                {
                    verse.add(cur.getString(0));
                }
                ArrayAdapter adapter = new ArrayAdapter(mcontext, android.R.layout.simple_spinner_dropdown_item, verse);
                // A new adapter resets the selection, which in turn loads the first verse's
                // reading.
                spinner2.setAdapter(adapter);
            }
            cur.close();
        }

    public void loadreading(String name,String verseno)
    {
        // Verse is compared as a quoted text literal, so the spinner's string value is used
        // exactly as stored.
        String query = "select Line,Phrase from full_bible where Korar='novokorar' and Name='"+escapeSql(name)+"' and Verse='"+escapeSql(verseno)+"'";
        Cursor cur = mydb.getSeletedData(query);

        if (cur.getCount() == 0)
        {

        }
        else
        {
            StringBuffer buffer = new StringBuffer();

            while (cur.moveToNext())
            {
                // Each row becomes "Line Phrase" plus a newline; for example, the row ("3",
                // "text") gives "3 text\n".
                buffer.append(cur.getString(0) +" ");
                buffer.append(cur.getString(1)+"\n");
            }
            // setText replaces the view's contents, and on an empty result the view keeps the
            // blank text set in onItemSelected.
            reading.setText(buffer);
        }
        cur.close();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId()==R.id.spinner) {
            // names backs the first spinner's adapter, so the position maps directly to the chosen
            // name.
            selectedName = names.get(position);
            loadVerse(selectedName);
        }
        else if(parent.getId()==R.id.spinner2)
        {
            // The reading is cleared before loading so that a verse with no rows shows nothing
            // rather than the previous verse.
            reading.setText("");
            String selectedVerseno=verse.get(position);
            loadreading(selectedName,selectedVerseno);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Expects a JSON object whose "id" array holds objects with a "Name" key, and adds each name
     * to the list before rebinding the spinner.
     */
    public void parsJson(View view){

        if(Json_string!=null)
        {
            if(Json_string=="No Internet Connection..."){
                Toast.makeText(getContext(),Json_string,Toast.LENGTH_LONG).show();
            }
            else {
                try {
                    jsonObject = new JSONObject(Json_string);
                    jsonArray = jsonObject.getJSONArray("id");
                    int count = 0;
                    String name;

                    // If an element lacks "Name", the exception stops the loop early and skips the
                    // rebinding, though names already added stay in the list.
                    while (count < jsonArray.length()) {
                        JSONObject jo = jsonArray.getJSONObject(count);
                        name = jo.getString("Name");
                        names.add(name);
                        count++;
                    }
                    ArrayAdapter adapter = new ArrayAdapter(mcontext, android.R.layout.simple_spinner_dropdown_item, names);
                    spinner.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void parsJson1(View view){
        // The verse list is cleared before the response is checked, so a failed request still
        // leaves the list empty.
        verse.clear();
        if(Json_string1!=null) {
            if (Json_string1 == "No Internet Connection...") {
                Toast.makeText(getContext(),Json_string1,Toast.LENGTH_LONG).show();
            } else {
                try {
                    jsonObject1 = new JSONObject(Json_string1);
                    // Same shape as the names response, but each element carries a "Verse" key.
                    jsonArray1 = jsonObject1.getJSONArray("id");
                    int count = 0;
                    String verseno;
                    while (count < jsonArray1.length()) {
                        JSONObject jo = jsonArray1.getJSONObject(count);
                        verseno = jo.getString("Verse");
                        verse.add(verseno);
                        count++;
                    }
                    ArrayAdapter adapter = new ArrayAdapter(mcontext, android.R.layout.simple_spinner_dropdown_item, verse);
                    spinner2.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Reads an "id" array of objects with "Line" and "Phrase" keys and appends each one as "Line
     * Phrase" plus a newline. Because it appends, the view must already be cleared by the caller.
     */
    public void parsJsonread(View view){
        if(read==null)
        {
            // A null response comes from backgroundtask when its first argument is not "log".
            Toast.makeText(getContext(),"No DAta",Toast.LENGTH_LONG).show();
        }
        else
        {
            if (read == "No Internet Connection...") {
                Toast.makeText(mcontext,read,Toast.LENGTH_LONG).show();
            } else {
                try {
                    jsonObject_read = new JSONObject(read);
                    jsonArray_read = jsonObject_read.getJSONArray("id");
                    int count = 0;
                    String line;
                    String phrase;
                    while (count < jsonArray_read.length()) {
                        JSONObject jo = jsonArray_read.getJSONObject(count);
                        line = jo.getString("Line");
                        phrase = jo.getString("Phrase");
                        reading.append(line);
                        reading.append("  ");
                        reading.append(phrase);
                        reading.append("\n");
                        count++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Posts a name and a verse to the reading endpoint. execute must receive "log", then the name,
     * then the verse; any other first argument makes the task return null.
     */
    public class backgroundtask extends AsyncTask<String,Void,String>{
        Context ctx;
        backgroundtask(Context ctx){
            this.ctx=ctx;
        }
        @Override
        protected void onPreExecute() {
            rootView.findViewById(R.id.progressbar1).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String reg_url = "http://bible-reader.example/Novokorar_reading.php";
            String login = "log";
            String name = "name";
            String verseno = "verse";
            if(args[0].equals(login)){
                String name1 = args[1];
                String verseno1 = args[2];

                try {
                    URL url = new URL(reg_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream OS = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS,"UTF-8"));
                    // This builds a form-encoded body; for example, the name John and verse 3 give
                    // name=John&verse=3, with spaces encoded as '+'.
                    String data = URLEncoder.encode(name,"UTF-8")+"="+URLEncoder.encode(name1,"UTF-8")+"&"
                            +URLEncoder.encode(verseno,"UTF-8")+"="+URLEncoder.encode(verseno1,"UTF-8");

                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    OS.close();
                    InputStream IS = httpURLConnection.getInputStream();
                    // The response is decoded as ISO-8859-2, while the list tasks use ISO-8859-1.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS,"iso-8859-2"));
                    String response="";
                    String line="";
                    while ((line = bufferedReader.readLine())!= null)
                    {
                        // readLine drops line breaks, so the lines are joined with no separator.
                        response+=line;
                    }

                    bufferedReader.close();
                    IS.close();
                    httpURLConnection.disconnect();
                    return response;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return "No Internet Connection...";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "No Internet Connection...";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    return "No Internet Connection...";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "No Internet Connection...";
                }
            }
            return null;
        }


        /**
         * Runs on the UI thread, so it can hide the progress bar and update the text view
         * directly.
         */
        @Override
        protected void onPostExecute(String result) {
            rootView.findViewById(R.id.progressbar1).setVisibility(View.GONE);
            read=result;
            parsJsonread(null);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


    }

    /**
     * Posts the current selectedName as "name" and passes the verse list response to parsJson1.
     * selectedName is read on the background thread when the request is built, so it must already
     * be set.
     */
    class BackTask1 extends AsyncTask<Void,Void,String> {
        String JSON_STRING,JsonURL;
        @Override
        protected void onPreExecute() {
            rootView.findViewById(R.id.progressbar1).setVisibility(View.VISIBLE);
            JsonURL="http://bible-reader.example/Novokorar_1.php";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url=new URL(JsonURL);
                HttpURLConnection httpURLConnection=(HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String data= URLEncoder.encode("name","UTF-8")+"="+URLEncoder.encode(selectedName,"UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                StringBuilder builder=new StringBuilder();

                while ((JSON_STRING=bufferedReader.readLine())!=null){
                    builder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return builder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (ProtocolException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (IOException e) {
                // An I/O failure returns null instead of the notice string, so parsJson1 only
                // clears the verse list and shows no toast.
                e.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            Json_string1=result;
            // The response is parsed before the progress bar is hidden, so the bar stays visible
            // until the spinner has been rebound.
            parsJson1(null);
            rootView.findViewById(R.id.progressbar1).setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the full name list with a plain request that sends no body and hands the trimmed
     * response to parsJson.
     */
    class BackTask extends AsyncTask<Void,Void,String> {
        String JSON_STRING;
        String JsonURL;
        @Override
        protected void onPreExecute() {
            rootView.findViewById(R.id.progressbar1).setVisibility(View.VISIBLE);
            JsonURL="http://bible-reader.example/Novokorar.php";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url=new URL(JsonURL);
                HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                // No method or output is set, so HttpURLConnection sends a GET.
                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                StringBuilder stringBuilder=new StringBuilder();
                while ((JSON_STRING=bufferedReader.readLine())!=null){
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (ProtocolException e) {
                e.printStackTrace();
                return "No Internet Connection...";
            } catch (IOException e) {
                e.printStackTrace();
                // A null result makes parsJson do nothing, so an I/O failure shows no message.
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            rootView.findViewById(R.id.progressbar1).setVisibility(View.GONE);
            Json_string=result;
            // parsJson appends to names, so running this after loadNames repeats the names.
            parsJson(null);
        }
    }
}
