package hec.flo2d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories always, and files whose full path or bare name fully matches any of the
 * patterns, inverted when reverse is true.
 */
public class RegExpFileFilter extends FileFilter
{

    private List _filters;
    private List _patterns;
    private boolean _reverseMatch;
    private String _description = "";

    public RegExpFileFilter(List filters)
    {
        this(filters, false);
    }

    public RegExpFileFilter(List filters, boolean reverse)
    {
        this("", filters, reverse);
    }

    /**
     *  @param  description Text description of filtered files. Will appear in
     *          file chooser combo box (for example).
     *  @param  filters list of regular expression Strings
     *  @param  reverse if true, then match (or don't match) all files that don't match input reg expr filter strings
     */

    public RegExpFileFilter(String description, List filters, boolean reverse)
    {
        _filters = filters;
        _reverseMatch = reverse;
        // Filters are compiled once here, so the list passed in must hold regular expression
        // Strings and is not read again; an invalid expression throws from the constructor.
        compileFilters();
        _description = description;
    }

    // compile the regular expressions
    private void compileFilters()
    {
        _patterns = new ArrayList(_filters.size());
        for (int i = 0; i < _filters.size(); i++)
        {
            Pattern pattern = Pattern.compile((String) _filters.get(i));
            if (pattern != null)
            {
                _patterns.add(pattern);
            }
        }
    }

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }

        Pattern pattern = null;
        int size = 0;

        // With no patterns every file is accepted, even when reverse is true.
        if (_patterns == null || (size = _patterns.size()) == 0)
        {
            return true;// if no filters to match then accept all files
        }

        String path = f.getPath();

        boolean match = false;
        for (int i = 0; i < size; i++)
        {
            pattern = (Pattern) _patterns.get(i);
     
            if (pattern.matcher(path).matches())
            {
                match = true;
                break;
            }

            if (pattern.matcher(f.getName()).matches())
            {
                match = true;
                break;
            }
        }
        return _reverseMatch ? !match : match;
    }

    public void setDescription(String description)
    {
        if (description == null)
        {
            return;
        }
        _description = description;
    }

    @Override
    public String getDescription()
    {
        return _description;
    }
}
