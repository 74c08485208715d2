package gs.kama.myfriends.app.api.network.model;

import gs.kama.myfriends.app.api.network.request.BatchTask;
import gs.kama.myfriends.app.api.util.TypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedString;

/**
 * Results of a /batch call. The reply is a JSON object that holds, under each task name, the
 * Result envelope of that task's own call. Each task gets its result, or the error that reading
 * it gave, so one failed task does not fail the others.
 */
public class BatchResult {

    private final Map<String, BatchTask> mTasks = new LinkedHashMap<>();

    public BatchResult(List<BatchTask> tasks, Response response, Converter converter) throws ConversionException, IOException {
        for (BatchTask task : tasks) {
            mTasks.put(task.getName(), task);
        }

        Type replyType = TypeUtils.parameterize(Map.class, String.class, Object.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = (Map<String, Object>) converter.fromBody(response.getBody(), replyType);

        for (BatchTask task : tasks) {
            Object taskReply = reply == null ? null : reply.get(task.getName());
            if (taskReply == null) {
                task.setThrowable(new IOException("No batch result for task " + task.getName()));
            } else {
                readTask(task, taskReply, converter);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void readTask(BatchTask task, Object taskReply, Converter converter) {
        try {
            // The task's part is written back to JSON and read again with the task's own type.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            converter.toBody(taskReply).writeTo(out);
            TypedJsonString json = new TypedJsonString(out.toString("UTF-8"));
            Type resultType = TypeUtils.parameterize(Result.class, task.getResultType());
            Result<Object> result = (Result<Object>) converter.fromBody(json, resultType);
            task.setResult(result.get());
        } catch (Exception e) {
            task.setThrowable(e);
        }
    }

    /**
     * The task sent under the given name, with its result or error filled in; null if no task
     * had that name.
     */
    @SuppressWarnings("unchecked")
    public <T> BatchTask<T> getRequest(String name) {
        return (BatchTask<T>) mTasks.get(name);
    }

    /**
     * A JSON string that a Retrofit converter can read as a reply body.
     */
    public static class TypedJsonString extends TypedString {

        public TypedJsonString(String body) {
            super(body);
        }

        @Override
        public String mimeType() {
            return "application/json; charset=UTF-8";
        }
    }
}
