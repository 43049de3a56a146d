package com.almevik.videorecorderforwhatscall.Model;

/**
 * One recording of the list: its path, its name and its mm:ss length.
 */
public class Created_w_model {
    /**
     * The length is stored already formatted, for example 65 seconds as "01:05".
     */
    String file_path, file_name, file_length;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_length() {
        return file_length;
    }

    public void setFile_length(String file_length) {
        this.file_length = file_length;
    }
}
