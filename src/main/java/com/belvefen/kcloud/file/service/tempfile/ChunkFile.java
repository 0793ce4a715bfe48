/*
 * Request body for the start and finish phases of a chunked upload. phase names the step; the
 * other fields describe the file (MIME type, size, name, target path, override flag) and the
 * upload session the chunks belong to. isStart and isFinish compare phase with fixed strings, so a
 * null or unknown phase makes both return false.
 */
package com.belvefen.kcloud.file.service.tempfile;

/**
 * 分片上传（VueUploadComponent）start、finish阶段的请求体
 */
public class ChunkFile {

    private static final String PHASE_START = "start";

    private static final String PHASE_FINISH = "finish";

    private String phase;

    /**
     * The getters and setters keep the underscore, so the bean properties are named mime_type and
     * session_id.
     */
    private String mime_type;

    private long size;

    private String name;

    private String path;

    private boolean override;

    private String session_id;

    public boolean isStart() {
        return PHASE_START.equals(phase);
    }

    public boolean isFinish() {
        return PHASE_FINISH.equals(phase);
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Named getOverride rather than isOverride; the bean property is still override.
     */
    public boolean getOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
