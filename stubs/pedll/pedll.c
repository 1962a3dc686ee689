/*
 * Stand-in for the PE990 recorder and its native driver library PEDLL (libPEDLL.so), loaded by
 * PEDLLWrapper through JNA. It is not the device: the device's state is a text file named by the
 * environment variable PE990_DEVICE (default /tmp/pe990-device.txt), and the device is plugged in
 * while that file exists. Lines of the file (see pe990-device.example):
 *   serial=<serial number>
 *   flags=<14 numbers>            flag i is for i+1 days ago: 0 pending, 1 read, 255 no data
 *   block=<days ago> <slot> <text>  the 64-byte record of that day (0-14) and four-hour slot (0-5)
 * SET_FLAG_STATUS writes the flags line back in its place.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PE990_VID 0x010d
#define PE990_PID 0x0fde
#define NUM_FLAGS 14
#define NUM_DAYS 15
#define NUM_SLOTS 6
#define BLOCK_SIZE 64
#define SERIAL_SIZE 15

#define READ_DEVICE_ID 0x03
#define READ_FROM_12AM 0x04
#define READ_FROM_8PM 0x09
#define SET_FLAG_STATUS 0x0c
#define READ_FLAG_STATUS 0x0d

static short device_vid, device_pid;

struct device {
	char serial[SERIAL_SIZE];
	unsigned char flags[NUM_FLAGS];
	unsigned char blocks[NUM_DAYS][NUM_SLOTS][BLOCK_SIZE];
};

static const char *state_path(void) {
	const char *path = getenv("PE990_DEVICE");
	return path != NULL && *path != '\0' ? path : "/tmp/pe990-device.txt";
}

/* Reads the state file; returns 0 when the device is plugged in and its file is read. */
static int read_device(struct device *device) {
	char line[512];
	int day, slot, offset, i;
	FILE *file = fopen(state_path(), "r");
	if (file == NULL) {
		return -1;
	}
	memset(device, 0, sizeof(*device));
	memset(device->flags, 255, NUM_FLAGS);
	while (fgets(line, sizeof(line), file) != NULL) {
		line[strcspn(line, "\r\n")] = '\0';
		if (strncmp(line, "serial=", 7) == 0) {
			strncpy(device->serial, line + 7, SERIAL_SIZE);
		} else if (strncmp(line, "flags=", 6) == 0) {
			char *next = line + 6;
			for (i = 0; i < NUM_FLAGS; i++) {
				device->flags[i] = (unsigned char) strtol(next, &next, 10);
			}
		} else if (sscanf(line, "block=%d %d %n", &day, &slot, &offset) == 2
				&& day >= 0 && day < NUM_DAYS && slot >= 0 && slot < NUM_SLOTS) {
			strncpy((char *) device->blocks[day][slot], line + offset, BLOCK_SIZE);
		}
	}
	fclose(file);
	return 0;
}

static void print_flags(FILE *out, const unsigned char *flags) {
	int i;
	for (i = 0; i < NUM_FLAGS; i++) {
		fprintf(out, i == 0 ? "flags=%d" : " %d", flags[i]);
	}
	fputs("\n", out);
}

/* Rewrites the flags line of the state file in its place, keeping its other lines as they are. */
static int write_flags(const unsigned char *flags) {
	char line[512], temp_path[4096];
	int written = 0;
	const char *path = state_path();
	FILE *in = fopen(path, "r"), *out;
	if (in == NULL) {
		return -1;
	}
	snprintf(temp_path, sizeof(temp_path), "%s.tmp", path);
	out = fopen(temp_path, "w");
	if (out == NULL) {
		fclose(in);
		return -1;
	}
	while (fgets(line, sizeof(line), in) != NULL) {
		if (strncmp(line, "flags=", 6) != 0) {
			fputs(line, out);
		} else if (!written++) {
			print_flags(out, flags);
		}
	}
	if (!written) {
		print_flags(out, flags);
	}
	fclose(in);
	fclose(out);
	return rename(temp_path, path);
}

void USB_SetPVID(short vid, short pid) {
	device_vid = vid;
	device_pid = pid;
}

int tDeviceIni(void *unused) {
	return device_vid == PE990_VID && device_pid == PE990_PID && access(state_path(), F_OK) == 0;
}

static void copy_result(unsigned char *results, int resultsLen, const void *data, int size) {
	memset(results, 0, resultsLen);
	memcpy(results, data, size < resultsLen ? size : resultsLen);
}

/* paramsLen counts the command byte and the params. Returns 0 on success. */
int SendCommand(unsigned char command, unsigned char *params, int paramsLen,
		unsigned char *results, int resultsLen) {
	struct device device;
	int numParams = params == NULL ? 0 : paramsLen - 1;
	if (read_device(&device) != 0) {
		return -1;
	}
	if (command == READ_DEVICE_ID) {
		copy_result(results, resultsLen, device.serial, SERIAL_SIZE);
	} else if (command == READ_FLAG_STATUS) {
		copy_result(results, resultsLen, device.flags, NUM_FLAGS);
	} else if (command >= READ_FROM_12AM && command <= READ_FROM_8PM && numParams >= 1
			&& params[0] < NUM_DAYS) {
		copy_result(results, resultsLen, device.blocks[params[0]][command - READ_FROM_12AM], BLOCK_SIZE);
	} else if (command == SET_FLAG_STATUS && numParams >= 2 && params[0] < NUM_DAYS) {
		/* today, day 0, has no flag */
		if (params[0] > 0) {
			device.flags[params[0] - 1] = params[1];
			if (write_flags(device.flags) != 0) {
				return -1;
			}
		}
		copy_result(results, resultsLen, params + 1, 1);
	} else {
		return -1;
	}
	return 0;
}
